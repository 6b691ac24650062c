// Stand-in for the KF5 help-desk SDK's ticket view: what the ticket presenter asks of its screen.
package com.kf5.sdk.ticket.mvp.view;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface TicketView {

    /** title and content of the ticket */
    Map<String, String> getTicketParams();

    List<File> getUploadFileList();

    /** params: the uploaded attachments' tokens, to be sent with the ticket */
    void onUploadAttachmentSuccess(Map<String, String> params);

    void onCreateTicketSuccess();

    void showError(int code, String message);

    void showLoading();

    void hideLoading();
}

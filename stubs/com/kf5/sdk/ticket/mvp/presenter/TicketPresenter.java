// Stand-in for the KF5 help-desk SDK's ticket presenter: uploads the screen's attachments, then
// creates the ticket with their tokens. Answers arrive on the HTTP thread.
package com.kf5.sdk.ticket.mvp.presenter;

import android.text.TextUtils;
import android.support.v4.util.ArrayMap;

import com.kf5.sdk.system.mvp.presenter.BasePresenter;
import com.kf5.sdk.ticket.mvp.model.TicketRepository;
import com.kf5.sdk.ticket.mvp.view.TicketView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicketPresenter extends BasePresenter<TicketView> {
    private final TicketRepository repository;

    public TicketPresenter(TicketRepository repository) {
        this.repository = repository;
    }

    public void uploadAttachment() {
        view.showLoading();
        repository.uploadAttachments(view.getUploadFileList(), new Answer() {
            @Override
            void onSuccess(TicketView view, JSONObject result) {
                JSONArray tokens = result.optJSONArray("tokens");
                List<String> list = new ArrayList<>();
                for (int i = 0; tokens != null && i < tokens.length(); i++) {
                    list.add(tokens.optString(i));
                }
                Map<String, String> params = new ArrayMap<>();
                // No tokens gives an empty uploads value.
                params.put("uploads", TextUtils.join(",", list));
                view.onUploadAttachmentSuccess(params);
            }
        });
    }

    /** attachments: from onUploadAttachmentSuccess, or null when there are none */
    public void createTicket(Map<String, String> attachments) {
        Map<String, String> params = view.getTicketParams();
        if (attachments != null) {
            params.putAll(attachments);
        }
        view.showLoading();
        repository.createTicket(params, new Answer() {
            @Override
            void onSuccess(TicketView view, JSONObject result) {
                view.onCreateTicketSuccess();
            }
        });
    }

    /** Hands an answer to the screen, if it is still there. */
    private abstract class Answer implements TicketRepository.Callback {
        abstract void onSuccess(TicketView view, JSONObject result);

        @Override
        public void onSuccess(JSONObject result) {
            // view is read once into v because answers arrive on the HTTP thread and detachView
            // can null it between the check and the calls.
            TicketView v = view;
            if (v != null) {
                v.hideLoading();
                onSuccess(v, result);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            TicketView v = view;
            if (v != null) {
                v.hideLoading();
                v.showError(code, message);
            }
        }
    }
}

/*
 * Presenter that sends a queue-assist on/off change for a user and returns the outcome to the
 * view. A prompt is shown before the request and dismissed when the callback fires. After that,
 * the success flag, the response and the message are passed on.
 */
package com.lornelia.cloud.app.ququeassist;

import com.lornelia.cloud.api.callback.SetQueueAssistCallback;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.data.io.user.SetQueueAssistRes;

import retrofit2.Call;

public class QueueAssistPresenterImpl implements QueueAssistContract.QueueAssistPresenter {
    private UserInfoApi userInfoApi;
    private QueueAssistContract.QueueAssistView view;
    private SetQueueAssistCallback callback;
    private Call request;

    QueueAssistPresenterImpl(QueueAssistContract.QueueAssistView view) {
        this.view = view;
        this.view.setPresenter(this);
        userInfoApi = new UserInfoApi();
        callback = new SetQueueAssistCallback() {
            @Override
            public void onResult(boolean success, SetQueueAssistRes res, String msg) {
                QueueAssistPresenterImpl.this.view.dismissPrompt();
                QueueAssistPresenterImpl.this.view.onSetQueueAssistResult(success, res, msg);
            }
        };
    }

    @Override
    public View2 getView() {
        return view;
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {
        // Cancels the pending request, if any, and clears the callback field.
        if (request != null) {
            request.cancel();
        }

        if (callback != null) {
            callback = null;
        }
    }

    @Override
    public void setQueueAssist(String userName, boolean isOpen) {
        this.view.showMessage("");
        // true is sent as "1" and false as "0"; the Call is kept so unbind can cancel it.
        request = userInfoApi.setQueueAssist(userName, isOpen ? "1" : "0", callback);
    }


}

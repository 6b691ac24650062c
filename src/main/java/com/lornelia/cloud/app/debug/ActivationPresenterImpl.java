/*
 * Sends an activation code through UserInfoApi and handles the reply in one callback. The
 * constructor registers itself with the view and builds that callback. activate keeps the returned
 * Call so that unbind can cancel it. A successful reply sets key_log_debug to true in the default
 * shared preferences and closes the hosting Activity. Any other reply shows the server's message,
 * a local fallback text or the transport error.
 */
package com.lornelia.cloud.app.debug;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.ActivationCodeCallback;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.data.io.user.ActivationCodeRes;

import retrofit2.Call;

/**
 * 日志输入激活码开启调试日志
 */

public class ActivationPresenterImpl implements ActivationContract.ActivationPresenter{
    private Call call;
    private UserInfoApi userInfoApi;

    private ActivationCodeCallback callback;
    private ActivationContract.ActivationView view;

    ActivationPresenterImpl(ActivationContract.ActivationView activationView) {

        this.view = activationView;
        // The view gets this presenter only through this call, so OpenDebugActivity depends on it
        // to have a non-null presenter.
        view.setPresenter(this);
        userInfoApi = new UserInfoApi();

        initCallback();
    }

    private void initCallback() {

        callback = new ActivationCodeCallback() {
            @Override
            public void onResult(boolean success, ActivationCodeRes result, String errMsg) {
                view.dismissPrompt();
                if (success) {
                    // success means the request completed, while isSuccess is the server's own
                    // verdict. A blank server message falls back to a local string.
                    if (result.isSuccess()) {
                        view.setPromptTitle(TextUtils.isEmpty(result.getMsg()) ? getView().getContext().getString(R.string.successful_activation) : result.getMsg());

                        // The flag is saved first, then the view's context is cast to Activity to
                        // close the screen, so the view must be backed by an Activity.
                        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putBoolean("key_log_debug", true).apply();
                        ((Activity)view.getContext()).finish();
                    } else {

                        view.setPromptTitle(TextUtils.isEmpty(result.getMsg()) ? getView().getContext().getString(R.string.activation_fails) : result.getMsg());
                    }
                } else {
                    view.setPromptTitle(errMsg);
                }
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

        // Does nothing if activate was never called.
        if (call != null) {

            callback = null;
            call.cancel();
            call = null;
        }
    }

    @Override
    public void activate(String activationCode) {
        view.showMessage("");
        call = userInfoApi.checkActivationCode(activationCode, callback);
    }
}

/*
 * Validates the reset form and runs the server calls for the screen. A code request starts the
 * view's countdown first and stops it if the server rejects the send. A reset makes two chained
 * requests: checkResetVerifyCode, whose map result feeds resetPassword, which saves the new
 * password and finishes the activity with a result. The view is held only weakly, and every
 * callback checks it is still present before touching it. bind must run before any request, and
 * unbind cancels the calls still in flight.
 */
package com.lornelia.cloud.app.changepwd;

import android.app.Activity;
import android.content.Intent;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.callback.StringPairResultCallback;
import com.lornelia.cloud.api.callback.MapCallback;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ChangePwdPresenterImpl implements ChangePwdContract.Presenter {
    /**
     * A weak reference does not keep the activity alive while requests are pending; every use goes
     * through isViewAttached.
     */
    private WeakReference<ChangePwdContract.View2> viewRef;

    private VerificationApi accountApi;
    private StringPairResultCallback resetPwdResultCallback;
    private MapCallback resetPwdCallback;
    private StringMessageCallback sendCodeCallback;

    /**
     * Handle of the second reset step, kept so unbind can cancel it.
     */
    private Call resetPwdCall;
    /**
     * Handle of the first reset step (the code check), kept so unbind can cancel it.
     */
    private Call submitCall;
    private Call sendCodeCall;

    private LoadingDialog loadingDialog;

    /**
     * Registers with the view before storing the reference; no API or callbacks exist until bind
     * runs.
     */
    public ChangePwdPresenterImpl(ChangePwdContract.View2 view) {
        view.setPresenter(this);

        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        // Creates the API and all callbacks; sendVerifyCode and resetPassword use them, so calling
        // those before bind fails.
        accountApi = new VerificationApi();
        initCallbacks();
    }

    private void initCallbacks() {
        sendCodeCallback = new StringMessageCallback() {
            @Override
            public void onMessage(String message) {
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.verifyCode_send_success), 1, -1);
                }
            }

            @Override
            public void onCodeMessage(int code, String message) {
                // The countdown started before this request, so a failed send resets the button at
                // once for another try.
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(message, 2, -1);
                    // 收取验证码失败 停止倒计时
                    viewRef.get().stopCountDown();
                }
            }
        };
        resetPwdResultCallback = new StringPairResultCallback() {
            @Override
            public void onSuccess(String result, String pwd) {
                // The loading dialog stays up across both reset requests and is dismissed only on
                // final success or on a failure.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.resetPsw_success), 1, -1);
                    // Saves the new password under "UserPsw", then returns it to a caller that
                    // used startForResult.
                    SpUtil.putString(viewRef.get().getContext(), "UserPsw", pwd);

                    // 保存并返回数据
                    Intent intent = new Intent();
                    intent.putExtra("password", pwd);
                    ((Activity) viewRef.get().getContext()).setResult(21, intent);
                    ((Activity) viewRef.get().getContext()).finish();
                }
            }

            @Override
            public void onFailure(String failure) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(failure, 2, -1);
                }
            }
        };
        resetPwdCallback = new MapCallback() {
            @Override
            public void onSuccess(HashMap<String, String> map) {
                if (isViewAttached()) {
                    // Second step: the map from the code check is passed straight on as the reset
                    // request body.
                    resetPwdCall = accountApi.resetPassword(map, resetPwdResultCallback);
                }
            }

            @Override
            public void onFailure(String failure) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(failure, 2, -1);
                }
            }
        };
    }

    private boolean isViewAttached() {
        // False once the activity has been collected, making every callback a no-op.
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Each call field is null until its request is made, so only requests actually started are
     * cancelled.
     */
    @Override
    public void unbind() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (submitCall != null) {
            submitCall.cancel();
        }
        if (resetPwdCall != null) {
            resetPwdCall.cancel();
        }
        if (sendCodeCall != null)
            sendCodeCall.cancel();
    }

    @Override
    public void sendVerifyCode(String phoneNum, String imgVerifyCode) {
        if (isViewAttached()) {
            // 无网络 提示
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.no_net), 2, -1);
                return;
            }
            // Catches a wrong length before any request, so no countdown starts for a rejected
            // number.
            if (phoneNum == null || "".equals(phoneNum) || phoneNum.length() != 11) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.input_phoneNum), 2, -1);
                return;
            }
            // 开始倒计时
            viewRef.get().startCountdown();
            sendCodeCall = accountApi.sendVerifyCode(phoneNum, "yzm_pwd", imgVerifyCode, sendCodeCallback);
        }
    }

    @Override
    public void resetPassword(Map<String, String> params) {
        if (isViewAttached()) {
            // 无网络 提示
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.no_net), 2, -1);
                return;
            }
            // Checks run in form order and stop at the first problem, so only one message is shown
            // at a time.
            String phone = params.get("mobile");
            if (phone == null || "".equals(phone) || phone.length() != 11) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.input_phoneNum), 2, -1);
                return;
            }
            String verifyCode = params.get("yzm");
            // Only the empty string counts as missing here.
            if ("".equals(verifyCode)) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.input_verifyCode), 2, -1);
                return;
            }
            String psw = params.get("pwd");
            if ("".equals(psw)) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.input_userPsw), 2, -1);
                return;
            }
            String psw2 = params.get("pwd2");
            if ("".equals(psw2)) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.input_comform_userPsw), 2, -1);
                return;
            }
            if (!psw.equals(psw2)) {
                viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.userPsw_not_equl), 2, -1);
                return;
            }
            // Created lazily and reused for later submits; the first callback to finish dismisses
            // it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(viewRef.get().getContext());
            }
            // Starts the chain: resetPwdCallback runs the real reset only if this code check
            // succeeds.
            loadingDialog.show();
            // 二次校验
            submitCall = accountApi.checkResetVerifyCode(phone, psw, verifyCode, resetPwdCallback);
        }
    }
}

/*
 * Validates input, sends verification codes and submits codes through VerificationApi and
 * UserInfoApi, then reports each outcome back to the view. The view is held only through a
 * WeakReference, and every callback checks isViewAttached before using it. bind must run before
 * any request, because it creates the API objects, the loading dialog and the four callbacks
 * handed to those APIs. The newMobile flag picks both the callback and the server operation: true
 * for binding a new number, false for checking the current one.
 */
package com.lornelia.cloud.app.bindphone;

import android.app.Activity;
import android.text.TextUtils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.callback.PairStringCallback;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;

public class BindPhonePresenter implements BindPhoneContract.BindPhonePresenterContract {
    private WeakReference<BindPhoneContract.BindPhoneViewContract> viewRef;

    /**
     * Latest request of each kind, kept only so unbind can cancel it; a new request of the same
     * kind replaces the reference.
     */
    private Call bindSendCall;
    private Call modifySendCall;
    private Call resetMobileCall;
    private Call changeMobileCall;

    private VerificationApi verifyCodeApi;
    private UserInfoApi userInfoApi;

    private LoadingDialog loadingDialog;
    private StringMessageCallback bindVerifyCallback;
    private StringMessageCallback modifyVerifyCallback;
    private PairStringCallback bindPhoneCallback;
    private PairStringCallback changePhoneCallback;

    /**
     * Registers itself with the view at once, so the view's presenter field is set before bind
     * runs.
     */
    public BindPhonePresenter(BindPhoneContract.BindPhoneViewContract view) {
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
    }

    @Override
    public BaseView getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        verifyCodeApi = new VerificationApi();
        userInfoApi = new UserInfoApi();
        // Needs the view still attached, since the dialog is built from its context.
        loadingDialog = new LoadingDialog(viewRef.get().getContext());
        initCallbacks();
    }

    private void initCallbacks() {
        // Both code-sending callbacks behave alike. Success focuses the code field and shows a
        // notice. A failure reply stops the countdown that sendVerifyCode started and shows the
        // server message.
        bindVerifyCallback = new StringMessageCallback() {
            @Override
            public void onMessage(String message) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().focusVerifyCode();
                    viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.verifyCode_send_success),
                            1, -1);
                }
            }

            @Override
            public void onCodeMessage(int code, String message) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().stopCountdown();
                    viewRef.get().showMessage(message, 2, -1);
                }
            }

        };

        modifyVerifyCallback = new StringMessageCallback() {
            @Override
            public void onMessage(String message) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().focusVerifyCode();
                    viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.verifyCode_send_success),
                            1, -1);
                }
            }

            @Override
            public void onCodeMessage(int code, String message) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().stopCountdown();
                    viewRef.get().showMessage(message, 2, -1);
                }
            }
        };

        // Final step of binding a new number; on success the screen is closed.
        bindPhoneCallback = new PairStringCallback() {
            @Override
            public void onSuccess(String inputPnoOrWhatever, String opDoneMessage) {
                Logger.log("BY000", "BIND PHONE : " + inputPnoOrWhatever + " , " + opDoneMessage);
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().showMessage(opDoneMessage, 1, -1);
                    // The stored UserInputName is cleared only when it holds exactly 11 digits;
                    // finishing afterwards requires the view's context to be an Activity.
                    String enterString = (String) SpUtil.get(viewRef.get().getContext(), "UserInputName", "");
                    if ((enterString.length() == 11) && TextUtils.isDigitsOnly(enterString)) {
                        SpUtil.put(viewRef.get().getContext(), "UserInputName", "");
                    }
                    ((Activity) viewRef.get().getContext()).finish();
                }
            }

            @Override
            public void onResult(String inputPnoOrWhatever, boolean success, String message) {
                Logger.log("BY000", "BIND PHONE : " + inputPnoOrWhatever + " , " + message);
                dismissLoading();
                // The message appears only when the success flag is set.
                if (isViewAttached() && success) {
                    viewRef.get().showMessage(message, 2, -1);
                }
            }

        };

        // Old-number check: success hands the checked number to onVerifyResult(true, ...), which
        // moves the view to bind mode and makes that number unusable as the new one.
        changePhoneCallback = new PairStringCallback() {
            @Override
            public void onSuccess(String inputPnoOrWhatever, String messageEnd) {
                Logger.log("BY000", "CHANGE PHONE : " + inputPnoOrWhatever + " , " + messageEnd);
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().onVerifyResult(true, inputPnoOrWhatever);
                }
            }

            @Override
            public void onResult(String inputPnoOrWhatever, boolean success, String message) {
                Logger.log("BY000", "CHANGE PHONE : " + inputPnoOrWhatever + " , " + message);
                dismissLoading();
                if (isViewAttached()) {
                    // An empty number leaves the view's mode untouched; a non-empty one keeps
                    // change mode and records that number.
                    if (!TextUtils.isEmpty(inputPnoOrWhatever)) {
                        viewRef.get().onVerifyResult(false, inputPnoOrWhatever);
                    }
                    if (success) {
                        viewRef.get().showMessage(message, 2, -1);
                    }
                }
            }

        };
    }

    @Override
    public void unbind() {
        dismissLoading();
        if (bindSendCall != null) {
            bindSendCall.cancel();
        }
        if (modifySendCall != null) {
            modifySendCall.cancel();
        }
        if (resetMobileCall != null) {
            resetMobileCall.cancel();
        }
        if (changeMobileCall != null) {
            changeMobileCall.cancel();
        }
    }

    @Override
    public boolean isViewAttached() {
        // False both before a reference exists and after the view has been garbage-collected.
        return viewRef != null && viewRef.get() != null ;
    }

    @Override
    public void verifyPhone(String pno, String vcode, boolean newMobile) {
        if(isViewAttached()) {
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.no_net), 2, -1);
                return;
            }
            // Repeats the view's own length check, so a direct call with a bad number or empty
            // code still shows a message and sends nothing.
            if (pno == null || "".equals(pno) || pno.length() != 11) {
                viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.input_phoneNum), 2, -1);
                return;
            }
            if (vcode == null || "".equals(vcode)) {
                viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.input_verifyCode), 2, -1);
                return;
            }
            // Shown only after every check passes; each submit callback dismisses it.
            loadingDialog.show();
            // Example: true submits pno under resetMobile with bindPhoneCallback; false submits it
            // under validModifyMobileYzm with changePhoneCallback.
            if (newMobile)
                submitResetMobile(pno, vcode);
            else
                validateModifyMobile(pno, vcode);
        }
    }

    /**
     * 绑定新手机
     */
    public void submitResetMobile(String pno, String vcode) {
        resetMobileCall = userInfoApi.submitMobileCode(pno, vcode, "resetMobile", bindPhoneCallback);
    }

    /**
     * 旧手机修改前校验
     */
    public void validateModifyMobile(String pno, String vcode) {
        changeMobileCall = userInfoApi.submitMobileCode(pno, vcode, "validModifyMobileYzm", changePhoneCallback);
    }

    @Override
    public void sendVerifyCode(String pno, String imgCode, boolean newMobile) {
        if(isViewAttached()) {
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.no_net), 2, -1);
                return;
            }
            if (pno == null || "".equals(pno) || pno.length() != 11) {
                viewRef.get().showMessage(viewRef.get().getContext().getString(R.string.input_phoneNum), 2, -1);
                return;
            }
            // The countdown starts before the request goes out; a failure reply stops it again
            // through the send callbacks.
            viewRef.get().startCountdown();
            // The operation name follows the flag: yzm_mobile_modify for the current number,
            // yzm_mobile for a new one.
            if (!newMobile) {
                modifySendCall = verifyCodeApi.sendVerifyCode(pno, "yzm_mobile_modify", imgCode, modifyVerifyCallback);
            } else {
                bindSendCall = verifyCodeApi.sendVerifyCode(pno, "yzm_mobile", imgCode, bindVerifyCallback);
            }
        }
    }

    private void dismissLoading() {
        // A no-op when nothing is showing, which is the case for code-send replies because
        // sendVerifyCode never shows the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

/*
 * Combines a slide-to-unlock check with an image-code request. fetchImageCode shows a loading
 * dialog, picks an action from the type of the hosting context and calls the image-code API.
 * Depending on the returned status it either shows this dialog for the slider check or reports
 * success to the listener at once. Sliding to the open position waits 500 ms, dismisses, and
 * reports success with the message from the last response; a failed slide reports false with null.
 * Every dismiss resets the slider.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.base.widget.SlidingLockView;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.bindphone.BindPhoneNumActivity;
import com.lornelia.cloud.app.changepwd.ChangePwdActivity;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.gamestream.core.computers.IdentityManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationDialog extends CustomDialog {
    private SlidingLockView lockView;
    private OnVerifiedListener listener;
    private int retryCount = 0;
    /**
     * Created on the first fetch and reused on later ones.
     */
    private LoadingDialog loadingDialog;
    /**
     * Message from the last accepted response; it stays null until then and is passed to the
     * listener after unlock.
     */
    private String message;
    private Context context;

    public VerificationDialog(Context context){
        super(context, R.layout.dialog_verification);
        this.context=context;
        setCloseVisible(false);
        setTitleVisible(false);
        setSize(669, 363);
        lockView = (SlidingLockView) findView(R.id.dialog_sliding_lock_view);
        lockView.setOnOpenLockListener(new SlidingLockView.OnOpenLockListener() {
            @Override
            public void onOpenLocked(boolean opened) {
                if (opened)
                    onUnlocked();
                else {
                    // A failed slide leaves the dialog open and reports false with a null code.
                    if (listener != null)
                        listener.onResult(false,null);
                }
            }
        });
    }

    private void onUnlocked() {
        // The open slider stays visible for 500 ms before the dialog closes and success is
        // reported.
        lockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onResult(true,message);
                }
            }
        }, 500);
    }


    public void setListener(OnVerifiedListener verifiedListener) {
        this.listener = verifiedListener;
    }

    public interface OnVerifiedListener {
        void onResult(boolean succes,String imgCode);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The reset comes after dismiss so that a reshown dialog starts locked.
        lockView.reset();
    }
    /**
     * action 验证码请求的类型，即事件类型，reg 注册，mobile 绑定手机，pwd 修改密码
     */
    public void fetchImageCode(String imgCode){

        if(loadingDialog==null)
            loadingDialog=new LoadingDialog(getContext());
        String action;
        if (context instanceof ChangePwdActivity){//修改密码的验证码
            action="pwd";
        }else if(context instanceof BindPhoneNumActivity){//绑定手机的验证码
            action="mobile";
        }
        else {
            action="reg";
        }
        loadingDialog.show();
        // Arguments: a fixed "reg", the current time in milliseconds as a string, the caller's
        // imgCode, the chosen action and the device's unique id.
        ApiFactory.getYunApi().getImgCode("reg", System.currentTimeMillis() + "", imgCode, action, IdentityManager.getUniqueId()).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                // The response is handled only while the loading dialog is still showing; if it
                // was closed in the meantime, the result is dropped.
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    if (response.isSuccessful()&&response.body()!=null) {
                        // When isSuccess is false, neither branch runs: the loading dialog closes
                        // with no toast and no callback.
                        if (response.body().isSuccess()&&!TextUtils.isEmpty(response.body().getStatus()+"")) {
                           message=response.body().getMsg();
                            // When the status text is "10001" the dialog is shown so the user must
                            // slide; any other status skips the slider and reports success with
                            // the message at once.
                            if ((response.body().getStatus()+"").equals("10001")){
                                show();

                            }else {
                                listener.onResult(true,message);
                            }
                        }
                    } else {
                        // Covers an HTTP error code or an empty body.
                        showToast(getString(R.string.server_err));
                    }
                }

            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                // On a transport failure the loading dialog closes whether or not it is still
                // showing.
                loadingDialog.dismiss();
                showToast(getString(R.string.net_timeOut));
            }
        });
    }
    public void showToast(String msg){
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

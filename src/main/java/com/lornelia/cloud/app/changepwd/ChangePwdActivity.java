/*
 * Hosts the password-reset screen: the user requests an SMS code, passes an image check, then
 * submits the code with a new password twice. UI events become calls on a presenter that validates
 * and talks to the server, and the presenter calls back into startCountdown, stopCountDown and
 * showSnackbar. A java.util.Timer drives the resend countdown, and each tick is posted back to the
 * UI thread, which owns all view and countdown state. A phone number passed in by the caller is
 * shown masked and locked, and the full number is kept in a field for sending.
 */
package com.lornelia.cloud.app.changepwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.wiget.dialog.VerificationDialog;
import com.lornelia.cloud.wiget.view.PwdToggle;
import com.fennevia.util.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the view side of ChangePwdContract, so the presenter built in initData drives its
 * countdown and messages.
 */
public class ChangePwdActivity extends BaseAcitivity implements ChangePwdContract.View2 {
    /**
     * Number of ticks, one per second, that the get-code button stays disabled after a code
     * request.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    @BindView(R.id.changePwdAct_target_view)
    LinearLayout mTargetView;

    /**
     * Opens the screen without asking for a result, so the caller never sees the password the
     * presenter returns on success.
     */
    public static void start(Activity activity, String title, String phoneNum) {
        Intent intent = new Intent(activity, ChangePwdActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("phoneNum", phoneNum);
        activity.startActivity(intent);
    }

    /**
     * Lets the caller get the result the presenter sets on success: code 21 with the new password
     * in the "password" extra.
     */
    public static void startForResult(Activity activity, String title, String phoneNum, int requestCode) {
        Intent intent = new Intent(activity, ChangePwdActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("phoneNum", phoneNum);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.changePwdAct_phoneNum)
    EditText mEditPhoneNum;

    @BindView(R.id.changePwdAct_getVerifyCode)
    TextView mGetVerifyCode;

    @BindView(R.id.changePwdAct_verifyCode)
    EditText mEditVerifyCode;

    @BindView(R.id.changePwdAct_newPsw)
    PwdToggle mToggleNewPwd;

    @BindView(R.id.changePwdAct_newPsw_repeat)
    PwdToggle mToggleNewPwdRepeat;

    /**
     * Seconds left on the countdown; read and decremented only inside the Runnable posted to the
     * UI thread.
     */
    private int countdown;
    private Timer timer;
    private TimerTask timerTask;
    private ChangePwdContract.Presenter presenter;
    private VerificationDialog verifyDialog;
    /**
     * The unmasked number sent to the server; the field can show a masked copy, so its text is not
     * always this value.
     */
    private String phoneNum;

    @Override
    public void onDataRefresh(int state) {

    }

    @Override
    protected View getLoadingTarget() {
        return mTargetView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The presenter's constructor calls setPresenter on this view, and bind creates its API
        // and callbacks, so this must run before any click handler uses the presenter.
        new ChangePwdPresenterImpl(this).bind();
        phoneNum = getIntent().getStringExtra("phoneNum");
        if (!TextUtils.isEmpty(phoneNum)) {
            if (phoneNum.length() == 11) {
                // An 11-digit number such as 13812345678 keeps its first three and last three
                // digits, giving 138*****678; other lengths stay editable and are left blank.
                String p = phoneNum.substring(0, 3) + "*****" + phoneNum.substring(8);
                mEditPhoneNum.setText(p);
                mEditPhoneNum.setEnabled(false);
                mEditPhoneNum.setClickable(false);
            }
        }
        mGetVerifyCode.setClickable(true);
        mToggleNewPwd.setHint(getString(R.string.newPsw));
        mToggleNewPwdRepeat.setHint(getString(R.string.newPsw1));
        mToggleNewPwd.setToggleBackground(R.drawable.selector_pwd_toggle_black);
        mToggleNewPwdRepeat.setToggleBackground(R.drawable.selector_pwd_toggle_black);
        countdown = COUNTDOWN_SECONDS;
    }

    @Override
    public void setPresenter(ChangePwdContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @OnClick(R.id.changePwdAct_getVerifyCode)
    public void getVerifyCodeClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // A disabled field holds the masked text, so phoneNum keeps the full number from the
        // intent and is refreshed only when the user can type it.
        if (mEditPhoneNum.isEnabled()) {
            phoneNum = mEditPhoneNum.getText().toString();
        }
        // During the countdown the label reads like "59" plus the seconds suffix, so taps are
        // ignored until stopCountDown restores this text.
        if (mGetVerifyCode.getText().equals(getString(R.string.getVerifyCode))) {
            if (NetUtil.isNetworkAvailable(this)) {
                // Built once and reused, so the listener is attached only once.
                if (verifyDialog == null) {
                    verifyDialog = new VerificationDialog(this);
                    verifyDialog.setListener(new VerificationDialog.OnVerifiedListener() {
                        @Override
                        public void onResult(boolean success, String verifyCode) {
                            if (success) {
                                // phoneNum is read when the image check succeeds, so it picks up
                                // any edit made since the dialog opened.
                                presenter.sendVerifyCode(phoneNum, verifyCode);
                            }
                        }
                    });
                }
                verifyDialog.fetchImageCode(phoneNum);
            } else {
                showSnackbar(getString(R.string.no_net), 2, -1);
            }
        }
    }

    @OnClick(R.id.changePwdAct_submit)
    public void okBtnClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (mEditPhoneNum.isEnabled()) {
            phoneNum = mEditPhoneNum.getText().toString();
        }
        // The presenter reads these four keys and does all the checks (length, empty fields,
        // matching passwords).
        Map<String, String> params = new HashMap<>(4);
        params.put("mobile", phoneNum);
        params.put("yzm", mEditVerifyCode.getText().toString());
        params.put("pwd", mToggleNewPwd.getInputPsw());
        params.put("pwd2", mToggleNewPwdRepeat.getInputPsw());
        // 提交重置密码
        presenter.resetPassword(params);
    }


    @Override
    public void startCountdown() {
        countdown = COUNTDOWN_SECONDS;
        if (timer == null) {
            timer = new Timer();
        }
        // A TimerTask can be scheduled only once, so stopCountDown nulls both objects and the next
        // call builds new ones.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, and views may only be touched from
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ticks show 60 down to 1, then the 61st tick, about 60 seconds in,
                            // hits zero and resets the button.
                            if (countdown <= 0) {
                                stopCountDown();
                            } else {
                                mGetVerifyCode.setText(countdown + getString(R.string.second));
                                mGetVerifyCode.setTextColor(getResources().getColor(R.color.gray_text));
                                mGetVerifyCode.setClickable(false);
                                countdown--;
                            }
                        }
                    });

                }
            };
        }
        // First tick fires at once, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void stopCountDown() {
        mGetVerifyCode.setText(getString(R.string.getVerifyCode));
        mGetVerifyCode.setTextColor(getResources().getColor(R.color.black));
        mGetVerifyCode.setClickable(true);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer cannot schedule again, so nulling forces startCountdown to create a
        // new one.
        timerTask = null;
        timer = null;
    }

    @Override
    public void showSnackbar(String msg, int type, int duration) {
        DLSnackbar.make(getWindow().getDecorView(), msg, duration).setPreDefinedStyle(type).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick posts to a destroyed activity, then cancels the presenter's
        // network calls.
        this.stopCountDown();
        if (presenter != null) {
            presenter.unbind();
        }
    }
}

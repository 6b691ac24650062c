/*
 * Shows which phone number, QQ account and WeChat account are linked to the signed-in user, and
 * lets the user link or unlink the two social accounts. On start it reads stored credentials, asks
 * the presenter for the user record and fills the rows from onUserInfo. Tapping an unlinked row
 * runs the platform SDK login, turns the result into a QQOrWechatBindReq and hands it to
 * presenter.bindAccount. Tapping a linked row asks for confirmation and then calls
 * presenter.unbindAccount. The presenter answers through the View2 callbacks, which set the
 * qqBound and wechatBound flags that decide what the next tap does.
 */
package com.lornelia.cloud.app.accountbinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.lornelia.base.util.GsonHelper;
import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.bindphone.BindPhoneNumActivity;
import com.lornelia.cloud.core.dialog.PromptDialog2;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;
import com.lornelia.cloud.data.io.login.QQOrWechatBindReq;
import com.lornelia.cloud.data.io.login.QQUserInfoRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wxapi.WechatApi;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.google.gson.JsonSyntaxException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class AccountBindingActivity extends BaseAcitivity implements View.OnClickListener, AccountBindingContract.View2 {

    private static final String PHONE_NUMBER_EXTRA_KEY = "KEY_PHONE_NUMBER";

    /**
     * Each failure exit of the two QQ listeners formats one of these codes into the qq_bind_failed
     * text, so the message tells which check stopped the flow.
     */
    private static final int QQ_ERR_NO_RESPONSE = 1007;
    private static final int QQ_ERR_EMPTY_RESPONSE = 1008;
    private static final int QQ_ERR_PARSE = 1009;
    private static final int QQ_ERR_USERINFO_NULL = 1010;
    private static final int QQ_ERR_USERINFO_EMPTY = 1011;
    private static final int QQ_ERR_USERINFO_CANCEL = 1012;

    //Contract
    private AccountBindingContract.Presenter presenter;

    @BindView(R.id.ll_phone_number)
    LinearLayout mLlPhoneNumber;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.ll_qq_info)
    LinearLayout mLlQQInfo;
    @BindView(R.id.ll_wechat_info)
    LinearLayout mLlWechatInfo;
    @BindView(R.id.iv_qq)
    ImageView mIvQQ;
    @BindView(R.id.tv_qq_nickname)
    TextView mTvQQNickName;
    @BindView(R.id.iv_wechat)
    ImageView mIvWechat;
    @BindView(R.id.tv_wechat_nickname)
    TextView mTvWechatNickName;
    @BindView(R.id.ll_loading_target)
    View mLoadingTarget;
    @BindString(R.string.qq_bind_failed)
    String mStrQQBindFailed;

    /**
     * These flags are set only by updateQqBindState and updateWechatBindState; they decide whether
     * a row tap unlinks (true) or starts a new link (false).
     */
    private boolean qqBound;
    private boolean wechatBound;

    /**
     * The QQ nickname comes from the server record in onUserInfo or from the SDK user-info reply,
     * and onBindResult shows it once a QQ link succeeds.
     */
    private String qqNickname;
    private String wechatNickname;

    private IUiListener qqListener;
    private IUiListener qqUserInfoListener;
    private WechatApi.WechatLoginListener wechatListener;

    /**
     * Only a tap on the phone row sets this, and onRestart consumes it, so user info is reloaded
     * once after returning from the phone-number screen and not after returning from another app.
     */
    private boolean reloadOnRestart;
    /**
     * This holds the result of the QQ login step; its openid is read later, when the user-info
     * reply arrives, to build the bind request.
     */
    private QQUserInfoRes qqUserInfo;
    /**
     * Kept so that onBindResult can show the WeChat nickname after a successful link.
     */
    private WechatUserInfoRes wechatUserInfo;
    private String phoneNumber;

    //头顶提示条
    private static final int CLICK_INTERVAL_MS = 2 * 1000;//点击间隔
    /**
     * This is the tip bar from showTip, kept so that onResume can close it when the screen comes
     * back to the foreground.
     */
    DLSnackbar snackbar;
    long lastQqClickTime;//qq点击间隔
    long lastClickTime;//最近一次发起登录的时间

    /**
     * These credentials are read from SpUtil in initData, with empty strings when an entry is
     * missing, and are sent with every user-info, bind and unbind request.
     */
    private String userPhone, userPassword, loginToken;


    @Override
    protected View getLoadingTarget() {
        return mLoadingTarget;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_binding;
    }

    public static void start(Context context) {//打开账号绑定页面
        Intent intent = new Intent(context, AccountBindingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        mLlPhoneNumber.setOnClickListener(this);
        mLlQQInfo.setOnClickListener(this);
        mLlWechatInfo.setOnClickListener(this);
        // The presenter's constructor calls setPresenter, so it must be created before
        // presenter.loadUserInfo below; the listeners are only used after a row tap, which can
        // only come later.
        new AccountBindingPresenter(this).bind();
        userPhone = (String) SpUtil.get(this, "UserPhoneNum", "");
        userPassword = (String) SpUtil.get(this, "UserPsw", "");
        loginToken = (String) SpUtil.get(this, "check_login_token_key", "");
        //获取用户信息，失败时显示重试提示
        presenter.loadUserInfo(userPhone, userPassword, loginToken, true);
        initQqListeners();
        initWechatListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (reloadOnRestart) {
            // The flag is cleared first, so a later restart, such as after the QQ app, does not
            // reload again.
            reloadOnRestart = false;
            //从修改手机号页面返回后重新获取用户信息
            presenter.loadUserInfo(userPhone, userPassword, loginToken, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any tip left from showTip, such as the one shown before leaving for QQ or WeChat.
        dismissTip();
    }

    /**
     * A successful WeChat login forwards the access code to the presenter, which exchanges it for
     * a token and profile and ends in onWechatUserInfo.
     */
    private void initWechatListener() {
        wechatListener = new WechatApi.WechatLoginListener() {
            @Override
            public void onLoginResult(boolean isSuccess, String accessCode, String msg) {
                if (isSuccess) {
                    presenter.fetchWechatUserInfo(accessCode);
                } else {
                    showMessage(msg, 2, -1);
                }
            }
        };
    }

    /**
     * Builds the two listeners of the QQ link chain: qqListener gets the login reply, stores the
     * token and starts the user-info request, and qqUserInfoListener gets the profile and sends
     * the bind request. Every failure exit of qqUserInfoListener calls dismissPrompt, pairing with
     * the showMessage("") in fetchQqUserInfo. Its success path leaves the prompt for the
     * presenter's bind callback to close.
     */
    private void initQqListeners() {
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (o == null) {
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_NO_RESPONSE), 2, -1);
                    return;
                }
                // The SDK reply is cast to JSONObject, and an object with no keys counts as an
                // empty reply.
                JSONObject jsonObject = (JSONObject) o;
                if (jsonObject.length() == 0) {
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_EMPTY_RESPONSE), 2, -1);
                    return;
                }
                try {
                    // The reply is parsed through its JSON text into QQUserInfoRes; a syntax error
                    // and a null result both report the parse code.
                    QQUserInfoRes res = GsonHelper.getGson().fromJson(o.toString(), QQUserInfoRes.class);
                    if (res != null) {
                        qqUserInfo = res;
                        // The token must go into App.tencentApi before fetchQqUserInfo, which
                        // builds its UserInfo from App.tencentApi.getQQToken().
                        saveQqToken(qqUserInfo);
                        fetchQqUserInfo();
                    } else {
                        showMessage(String.format(mStrQQBindFailed, QQ_ERR_PARSE), 2, -1);
                    }
                } catch (JsonSyntaxException e) {
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_PARSE), 2, -1);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // errorDetail is appended only when present; otherwise the message ends with a
                // single space after the code.
                String errorMessage = "";
                if (!TextUtils.isEmpty(uiError.errorDetail)) {
                    errorMessage = uiError.errorDetail;
                }
                showMessage(String.format(mStrQQBindFailed, QQ_ERR_PARSE) + " " + errorMessage, 2, -1);
            }

            @Override
            public void onCancel() {
                showMessage(getContext().getString(R.string.qq_bind_cancel), 2, -1);
            }
        };
        qqUserInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object result) {
                if (result == null) {
                    dismissPrompt();
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_USERINFO_NULL), 2, -1);
                    return;
                }
                JSONObject userInfoJson = (JSONObject) result;
                if (userInfoJson.length() == 0) {
                    dismissPrompt();
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_USERINFO_EMPTY), 2, -1);
                    return;
                }
                GSLog.info("-- okhttp -QQ UserInfo-> " + userInfoJson.toString());
                String qqNickName = "";
                try {
                    // The nickname is read from a copy of the reply, and getString throws when the
                    // key is missing, which is reported with the empty user-info code.
                    JSONObject jsonObject = new JSONObject(userInfoJson.toString());
                    String nickname = jsonObject.getString("nickname");
                    qqNickName = nickname;
                } catch (Exception e) {
                    dismissPrompt();
                    showMessage(String.format(mStrQQBindFailed, QQ_ERR_USERINFO_EMPTY), 2, -1);
                    return;
                }
                // Stored so that onBindResult can show it once the server confirms the link.
                AccountBindingActivity.this.qqNickname = qqNickName;
                QQOrWechatBindReq req = new com.lornelia.cloud.data.io.login.QQOrWechatBindReq();
                // The bind request carries the openid from the login step, platform 3 (used for
                // every QQ call here) and the raw profile JSON. The request is then serialized
                // again and passed as the data argument.
                req.setOpenid(qqUserInfo.getOpenid());
                req.setPlatform(Integer.parseInt("3"));
                req.setUserInfo(userInfoJson.toString());
                presenter.bindAccount("3", userPhone, userPassword, GsonHelper.getGson().toJson(req));
            }

            @Override
            public void onError(UiError uiError) {
                dismissPrompt();
                String errorMessage = "";
                if (!TextUtils.isEmpty(uiError.errorDetail)) {
                    errorMessage = uiError.errorDetail;
                }
                showMessage(String.format(mStrQQBindFailed, QQ_ERR_PARSE) + " " + errorMessage, 2, -1);
            }

            @Override
            public void onCancel() {
                dismissPrompt();
                showMessage(String.format(mStrQQBindFailed, QQ_ERR_USERINFO_CANCEL), 2, -1);
            }
        };
    }

    /**
     * Writes the login token, expiry and openid into the shared Tencent instance only when all
     * three are non-empty; otherwise nothing is written.
     */
    private void saveQqToken(QQUserInfoRes qqLoginResult) {
        if (App.tencentApi != null) {
            String tokenstr = qqLoginResult.getAccess_token();
            String expires = qqLoginResult.getExpires_in();
            String openId = qqLoginResult.getOpenid();
            if (!TextUtils.isEmpty(tokenstr) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                App.tencentApi.setAccessToken(tokenstr, expires);
                App.tencentApi.setOpenId(openId);
            }
        }
    }

    /**
     * Asks the QQ SDK for the profile behind the token just stored; the answer arrives in
     * qqUserInfoListener.
     */
    private void fetchQqUserInfo() {
        UserInfo info = new UserInfo(this, App.tencentApi.getQQToken());
        showMessage("");
        info.getUserInfo(qqUserInfoListener);
    }

    /**
     * Sets the flag read by onQqItemClicked and switches icon and label together; when the account
     * is unbound, the nickname argument is ignored and the unbound string is shown.
     */
    private void updateQqBindState(boolean isBound, String userNickname) {
        qqBound = isBound;
        if (isBound) {
            mTvQQNickName.setText(userNickname);
            mIvQQ.setImageResource(R.mipmap.ic_bind_qq);
        } else {
            mIvQQ.setImageResource(R.mipmap.ic_unbond_qq);
            mTvQQNickName.setText(R.string.unbound);
        }
    }

    private void updateWechatBindState(boolean isBound, String userNickname) {
        wechatBound = isBound;
        if (isBound) {
            mTvWechatNickName.setText(userNickname);
            mIvWechat.setImageResource(R.mipmap.ic_bind_wechat);
        } else {
            mIvWechat.setImageResource(R.mipmap.ic_unbound_wechat);
            mTvWechatNickName.setText(R.string.unbound);
        }
    }

    @Override
    public void onDataRefresh(int loadingState) {
    }

    @Override
    public void onClick(View view) {
        reloadOnRestart = false;
        if (view.equals(mLlPhoneNumber)) {//修改手机号
            reloadOnRestart = true;
            // Passes the unmasked phone number from the last successful onUserInfo; it is null
            // until that call has succeeded.
            startActivity(new Intent(this, BindPhoneNumActivity.class)
                    .putExtra("ccom.lornelia.cloud.app.bindphone.BindphoneNumActivity.PHONE_NUMBER_KEY", phoneNumber));
        } else if (view.equals(mLlQQInfo)) {//点击QQ
            onQqItemClicked();
        } else if (view.equals(mLlWechatInfo)) {
            onWechatItemClicked();
        }
    }

    private void onQqItemClicked() {
        if (qqBound) {//说明绑定过，那么点击此处就是去解绑
            // A linked QQ row opens a confirmation dialog; only its positive button calls
            // unbindAccount with platform 3, and the result arrives in onUnbindResult.
            final PromptDialog2 promptDialog = new PromptDialog2((Activity) getContext());
            promptDialog.setPromptTitle(getString(R.string.tip));
            promptDialog.setPromptContent(getString(R.string.unite_prompt));
            promptDialog.setPositiveText(getString(com.lornelia.cloud.R.string.unite));
            promptDialog.setNegativeText(getString(com.lornelia.cloud.R.string.cancel));
            promptDialog.setNegativeListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    promptDialog.dismiss();
                }
            });
            promptDialog.setPositiveListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    promptDialog.dismiss();
                    presenter.unbindAccount("3", userPhone, userPassword);
                }
            });
            promptDialog.show();
        } else {
            // Example: a login at t=0 stores 0, a tap at 1500 ms only shows the tip, and a tap at
            // 2500 ms shows it again and starts a new login. The time is stored before the install
            // check, so a tap while QQ is missing also starts a 2-second window.
            if (System.currentTimeMillis() - lastQqClickTime < CLICK_INTERVAL_MS) {//连续点击时间少于2秒
                showTip(getString(R.string.start_qq_tip));
            } else {//点击时间大于2秒
                showTip(getString(R.string.start_qq_tip));
                AccountBindingActivity.this.lastQqClickTime = System.currentTimeMillis();
                if (App.tencentApi != null) {
                    // 检查是否装有QQ
                    if (App.tencentApi.isQQInstalled(App.getAppContext())) {
                        // The login answer reaches qqListener, either directly or through
                        // onActivityResult below.
                        App.tencentApi.login(this, "all", qqListener);
                    } else {
                        showMessage(getString(R.string.tip_install_qq_login), 2, -1);
                    }
                }
            }
        }
    }

    private void onWechatItemClicked() {
        // This is the same confirmation as the QQ row, but it unlinks with platform 4.
        if (wechatBound) {//说明绑定过，那么点击此处就是去解绑
            final PromptDialog2 promptDialog = new PromptDialog2((Activity) getContext());
            promptDialog.setPromptTitle(getString(R.string.tip));
            promptDialog.setPromptContent(getString(R.string.unite_prompt));
            promptDialog.setPositiveText(getString(com.lornelia.cloud.R.string.unite));
            promptDialog.setNegativeText(getString(com.lornelia.cloud.R.string.cancel));
            promptDialog.setNegativeListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    promptDialog.dismiss();
                }
            });
            promptDialog.setPositiveListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    promptDialog.dismiss();
                    presenter.unbindAccount("4", userPhone, userPassword);
                }
            });
            promptDialog.show();
        } else {
            // Unlike the QQ row, nothing here checks the time since the previous tap, so every tap
            // on an unlinked row with WeChat installed starts a login.
            showTip(getString(R.string.start_wechat_tip));
            AccountBindingActivity.this.lastClickTime = System.currentTimeMillis();// 检查是否装有微信
            if (App.wxApi != null) {
                if (!App.wxApi.isWXAppInstalled()) {
                    showMessage(getString(R.string.install_wechat_login), 2, -1);
                } else {
                    // The listener is set on the shared WechatApi instance right before login, so
                    // the result comes back to this screen.
                    WechatApi.getInstance().setLoginListener(wechatListener);
                    WechatApi.getInstance().login();
                }
            }
        }
    }

    /**
     * Each call replaces the stored reference, so dismissTip can only close the latest tip.
     */
    private void showTip(String string) {
        snackbar = DLSnackbar.make(getWindow().getDecorView(), string, -1)
                .setPreDefinedStyle(0);
        snackbar.show();
    }

    private void dismissTip() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void showMessage(String message, int preDefinedStyle, int duration) {
        // Every part of the message that matches the login string, which replaceAll treats as a
        // regular expression, is replaced with the binding string, so text worded for logging in
        // reads as binding.
        String result = message.replaceAll(getString(R.string.login), getString(R.string.binding));
        DLSnackbar.make(getWindow().getDecorView(), result, duration).setPreDefinedStyle(preDefinedStyle).show();
    }

    @Override
    public void onWechatUserInfo(boolean isSuccess, WechatUserInfoRes userInfoRes, String message) {
        // The WeChat bind request puts the unionid, not the openid, in its openid field, together
        // with platform 4 and the whole profile serialized to JSON.
        if (isSuccess) {
            AccountBindingActivity.this.wechatUserInfo = userInfoRes;
            QQOrWechatBindReq req = new QQOrWechatBindReq();
            req.setOpenid(userInfoRes.getUnionid());
            req.setPlatform(Integer.parseInt("4"));
            req.setUserInfo(GsonHelper.getGson().toJson(userInfoRes));
            presenter.bindAccount("4", userPhone, userPassword, GsonHelper.getGson().toJson(req));
        } else {
            showMessage(message, 2, -1);
        }
    }

    @Override
    public void onUserInfo(boolean isSuccess, UserInfoRes userInfoRes, String message) {
        if (isSuccess) {
            // Nicknames are reset first, so a platform with no nickname in this record shows empty
            // instead of an older value.
            phoneNumber = userInfoRes.getData().getPhone();
            qqNickname = "";
            wechatNickname = "";
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Only an 11-character number is shown, masked: 13812345678 becomes 138****5678.
                // Any other length leaves the text view unchanged.
                if (phoneNumber.length() == 11) {//手机号中间四位隐藏显示
                    String maskedPhoneNumber = phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    mTvPhoneNumber.setText(maskedPhoneNumber);
                }
            }


            if (!TextUtils.isEmpty(userInfoRes.getData().getQq_nickname())) {
                qqNickname = userInfoRes.getData().getQq_nickname();
            }

            if (!TextUtils.isEmpty(userInfoRes.getData().getWx_nickname())) {
                wechatNickname = userInfoRes.getData().getWx_nickname();
            }


            // A bind flag of 1 means linked; any other value, including 0, shows the row as
            // unlinked.
            updateQqBindState(userInfoRes.getData().getQq_bind() == 1, qqNickname);
            updateWechatBindState(userInfoRes.getData().getWx_bind() == 1, wechatNickname);
        } else {
            showMessage(message, 2, -1);
        }
    }

    @Override
    public void onBindResult(String platform, boolean isSuccess, String message) {
        // A success shows the server message with style 1, a failure with style 2. The QQ nickname
        // comes from the field set by the listeners or onUserInfo, and the WeChat one from the
        // profile stored in onWechatUserInfo.
        if (isSuccess) {
            showMessage(message, 1, -1);
            if ("3".equals(platform)) {
                updateQqBindState(true, qqNickname);
            } else if ("4".equals(platform)) {
                updateWechatBindState(true, wechatUserInfo.getNickname());
            }
        } else {
            showMessage(message, 2, -1);
        }
    }

    @Override
    public void onUnbindResult(String platform, boolean isSuccess, String message) {
        // Platform codes match those passed to unbindAccount; after a success the row returns to
        // its unlinked look, and the next tap links again.
        if (isSuccess) {
            showMessage(message, 1, -1);
            if ("3".equals(platform)) {
                updateQqBindState(false, "");
            } else if ("4".equals(platform)) {
                updateWechatBindState(false, "");
            }
        } else {
            showMessage(message, 2, -1);
        }
    }

    @Override
    public void setPresenter(AccountBindingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate; finish below sets the matching exit
        // animation after super.finish.
        overridePendingTransition(R.anim.anim_vertical_enter, R.anim.anim_vertical_pop_exit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_vertical_pop_enter, R.anim.anim_vertical_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every network call the presenter still holds.
        if (presenter != null) {
            presenter.unbind();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are forwarded to the QQ SDK, which passes the login result
        // to qqListener; all codes still go on to the base class.
        if (requestCode == 11101 ||
                requestCode == 10102) {//QQ登录回调
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

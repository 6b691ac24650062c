/*
 * Bottom-anchored popup that shows whether a WeChat account is bound and acts on its single
 * button. Callers set the bind type and, for a bound account, the avatar, nickname and cash code
 * before calling show. show dims the host window and fills the views for that type, and dismissing
 * restores full brightness. When bound, the button closes the popup and submits the cash order
 * confirmation, with an auth value from SignUtil.sign and a body from SignUtil.encrypt, then
 * reports the server's success flag to the listener. When not bound, it closes the popup and
 * starts WeChat login.
 */
package com.lornelia.cloud.wiget.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennevia.util.NetUtil;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.CryptoUtil;
import com.lornelia.cloud.wxapi.WechatApi;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.fennevia.util.Logger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提交提币的窗口
 */

public class WxBindPopup extends BasePopup implements View.OnClickListener,
        PopupWindow.OnDismissListener {
    public static final int TYPE_NOT_BOUND = 1;
    public static final int TYPE_BOUND = 2;
    /**
     * Holds TYPE_NOT_BOUND or TYPE_BOUND. The default 0 matches neither, so show only dims the
     * window and the button does nothing.
     */
    private int bindType;
    private ImageView avatarImage;
    private String avatarUrl;
    private TextView nicknameText;
    private Button bindButton;
    private ImageView iconImage;
    private TextView tipsText;
    private String nickname;
    /**
     * Sent as the cashcode parameter by submitCashOrder.
     */
    private String cashCode;

    OnBindResultListener listener;

    public interface OnBindResultListener {
        void onResult(boolean ret);
    }

    public WxBindPopup(Context context) {
        super(context, R.layout.pop_wx_bind);
        setAnimationStyle(R.style.downToUpAnim);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(this);
        initViews();
    }

    private void initViews() {
        avatarImage = (ImageView) findView(R.id.pop_wx_id_img);
        iconImage = (ImageView) findView(R.id.pop_wx_id_icon);
        nicknameText = (TextView) findView(R.id.pop_wx_nickname);
        tipsText = (TextView) findView(R.id.pop_wx_id_tips);
        bindButton = (Button) findView(R.id.pop_wx_id_button);
        bindButton.setOnClickListener(this);
    }

    public void show(View v) {
        Logger.log("BY", "WxBindPop--show");
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.7f);
        // Views are updated after the popup is shown. The not-bound branch hides the nickname and
        // icon, and the bound branch makes them visible again, since the same popup may be shown
        // in either state.
        if (bindType == TYPE_NOT_BOUND) {
            tipsText.setText(getString(R.string.not_bind_wechat));
            nicknameText.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            avatarImage.setBackgroundResource(R.mipmap.wx_no_bind);

        } else if (bindType == TYPE_BOUND) {
            nicknameText.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string.putforward_your_wechat));
            // An empty avatar URL or nickname leaves whatever the view already shows.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadImage(getContext(), avatarImage, avatarUrl);
            }
            if (!TextUtils.isEmpty(nickname)) {
                nicknameText.setText(nickname);
            }
        }
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setData(String avatarUrl, String nickname, String cashCode) {
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.cashCode = cashCode;
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1.0f);
    }


    private void setWindowAlpha(float bgAlpha) {
        // The popup's context must be an Activity, since its window attributes are changed here.
        // 0.7 dims the screen behind the popup and 1.0 restores it.
        WindowManager.LayoutParams lp = ((Activity)getContext()).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)getContext()).getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        if (bindType == TYPE_BOUND) {
            dismiss();
            submitCashOrder();
        }else if (bindType == TYPE_NOT_BOUND) {
            dismiss();
            WechatApi.getInstance().login();
        }
    }


    public void submitCashOrder() {
        // Without a network nothing is sent and the listener is not called.
        if (NetUtil.isNetworkAvailable(getContext())) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("status", "1");
            paramsMap.put("cashcode", cashCode);
            paramsMap.put("event", "confirmCashOrder");
            // auth is put after the other three entries, so it is computed over only status,
            // cashcode and event, while the map sent carries all four.
            paramsMap.put("auth", SignUtil.sign(ParamSigner.join(paramsMap)));

            ApiFactory.getYunApi().confrimPurtforward(SignUtil
                    .encrypt(paramsMap, "officalNetworkSecret")
            ).enqueue(new Callback<BaseEncryptData>() {
                @Override
                public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                    // Only a successful HTTP response with a body is decrypted. Other responses
                    // and call failures never reach the listener, which receives the server's own
                    // success flag.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<?> apiResponse = CryptoUtil.decryptResponse(response.body(), "officalNetworkSecret");
                        if (listener != null) {
                            listener.onResult(apiResponse.isSuccess());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                    Logger.log("BY", "wxBindPop---putforward onFailure : " + t.getMessage());
                }
            });
        }
    }

    public void setListener(OnBindResultListener listener) {
        this.listener = listener;
    }
}

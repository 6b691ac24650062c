/*
 * Asks the server whether a newer app build exists and reacts on screen. checkUpdate builds a
 * signed parameter map and enqueues a Retrofit call, then passes a successful body to
 * handleUpdateInfo, which shows either the update dialog or a toast. The loading dialog and the
 * update dialog are created lazily and kept in fields, so one instance reuses them across checks.
 * Both callbacks first use the weak reference to see whether the context is gone, or whether it is
 * an Activity that is finishing or destroyed; if so, they skip all UI work.
 */
package com.lornelia.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.about.AboutUsActivity;
import com.lornelia.cloud.bean.UpdateInfo;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.cloud.wiget.dialog.UpdateAppDialog;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.meituan.android.walle.WalleChannelReader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdater {

    /**
     * Strong reference used for every dialog, toast and resource lookup; contextRef wraps the same
     * object and only isContextLost reads it.
     */
    private Context context;
    private WeakReference<Context> contextRef;

    private LoadingDialog dialog;
    private UpdateAppDialog updateDialog;

    public AppUpdater(Context context) {
        this.context = context;
        this.contextRef = new WeakReference<>(this.context);
    }

    /**
     * With isShowDialog true, a loading dialog is shown, reusing the one from an earlier call;
     * either callback dismisses it.
     */
    public void checkUpdate(boolean isShowDialog) {
        if (isShowDialog) {
            if (dialog == null) {
                dialog = new LoadingDialog(context);
            }
            dialog.show();
        }

        HashMap<String, String> mapParam = new HashMap<>();
        // Takes the channel from Walle's APK channel reader and falls back to ChannelUtil's
        // default when that returns null.
        String channelCode = WalleChannelReader.getChannel(context);
        if (channelCode == null) {
            channelCode = ChannelUtil.getDefaultChannel(context);
        }
        // The 20-character random nonce goes into the map before signing, so it is covered by the
        // signature.
        String nonce = RandomUtil.randomString(20);
        mapParam.put("appkey", PartnerDataHolder.getPartnerData(context).getAppKey());
        mapParam.put("channel_code", channelCode);
        mapParam.put("version", PackageUtils.getVersionCode(context, context.getPackageName()) + "");
        mapParam.put("partner_code", PartnerDataHolder.getPartnerData(context).getPartnalId());
        mapParam.put("nonce", nonce);
        // "sign" is put last: ParamSigner.sign receives the map with the five entries above, so
        // the signature covers them but not itself.
        mapParam.put("sign", SignUtil.sign(ParamSigner.sign(mapParam, PartnerDataHolder.getPartnerData(context).getEncryptioKey(), context)));
        Call<UpdateInfo> call = ApiFactory.getOpenApi().checkUpdate(mapParam);
        call.enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                // The callback can arrive after the screen has closed; returning early keeps the
                // code from touching a dead Activity.
                if (isContextLost()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A non-successful HTTP response only dismisses the loading dialog and shows
                // nothing.
                if (response.isSuccessful()) {
                    handleUpdateInfo(response.body());
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {
                if (isContextLost()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(context, getString(R.string.server_err), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleUpdateInfo(UpdateInfo updateInfo) {
        // Success means status true with code "200". Anything else toasts the server's msg, or the
        // generic server-error text when msg is empty.
        if (updateInfo.isStatus() && updateInfo.getCode().equals("200")) {
            final UpdateInfo.DataBean updateInfoDataBean = updateInfo.getData();
            if (updateInfoDataBean != null) {
                // Any is_force value other than "2" (null included) shows the update dialog. "1"
                // turns off setCanCancel, and other values allow it. With "2", nothing shows
                // except the toast below.
                if (!"2".equals(updateInfoDataBean.getIs_force())) {

                    if (updateDialog == null) {
                        updateDialog = new UpdateAppDialog(context);
                        // setCancelable(false) is applied once at creation; setCanCancel then
                        // decides cancelling per response.
                        updateDialog.setCancelable(false);
                    }

                    updateDialog.setCanCancel(!"1".equals(updateInfoDataBean.getIs_force()));
                    updateDialog.setUpdateInfo(updateInfo);
                    updateDialog.show();
                    return;
                }

                // The no-update toast appears only when the updater was built with AboutUsActivity
                // as its context, so checks from other screens stay silent.
                if (context instanceof AboutUsActivity) {
                    Toast.makeText(context, getString(R.string.notUpdate), Toast.LENGTH_SHORT).show();
                }


            }
        } else {
            if (!TextUtils.isEmpty(updateInfo.getMsg())) {
                Toast.makeText(context, updateInfo.getMsg(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getString(R.string.server_err), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * A non-Activity context counts as lost only once the weak reference is cleared.
     */
    private boolean isContextLost() {
        if (contextRef == null || contextRef.get() == null) {
            return true;
        }
        Context current = contextRef.get();
        return current instanceof Activity
                && (((Activity) current).isFinishing() || ((Activity) current).isDestroyed());
    }
}

/*
 * Shows the queue page: queue and VIP numbers, a recharge button, an assisted-queue button and a
 * banner marquee. Each show starts a banner request for "queue" and keeps its Call so dismiss can
 * cancel it. Banner results fill the marquee through the shared BannerMarqueeFactory. The three
 * layer buttons and a banner click each close the dialog before opening another screen.
 * setAuxiliaryQueue must run before the assisted-queue button is pressed for its state to be
 * passed on.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.ququeassist.QueueAssistActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.core.common.component.dialoglayer.QueuePageLayer;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.wiget.view.BannerMarqueeFactory;
import com.lornelia.gamestream.core.widget.marquee.MarqueeFactory;
import com.lornelia.gamestream.core.widget.marquee.OnItemClickListener;

import java.util.List;

import retrofit2.Call;

/**
 * 描述：排队页
 */
public class QueueDialog extends LayerDialog {
    private QueuePageLayer layer;
    private BannerCallback bannerCallback;
    private MarqueeFactory<LinearLayout, BannerInfo.BannerInfoDetial> marqueeFactory;
    /**
     * Retrofit call of the banner load; it is null before the first show and after dismiss.
     */
    private Call request;
    /**
     * False until setAuxiliaryQueue is called; its value is passed to QueueAssistActivity when
     * that button is clicked.
     */
    private boolean auxiliaryQueue;

    public QueueDialog(@NonNull final Activity activity) {
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.layer = new QueuePageLayer(activity);
        setContent(layer);
        layer.setOnQueuePageEventListener(new QueuePageLayer.QueuePageListener() {
            @Override
            public void onCloseClicked() {
                dismiss();
            }

            @Override
            public void onRechargeClicked() {
                // The dialog closes before the recharge page opens, and the analytics event CZ_PD
                // is recorded for the tap.
                dismiss();
                com.umeng.analytics.MobclickAgent.onEvent(activity, "CZ_PD");
                WebViewActivity.openPageChecked(activity,
                        activity.getResources().getString(R.string.member_charge),
                        AppConstants.DIST_ENTRANCE_URL);
            }

            @Override
            public void onAuxiliaryQueueClicked() {
                dismiss();
                QueueAssistActivity.start(activity,auxiliaryQueue);
            }
        });

        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.style_queue_page_dialog);
        setCanceledOnTouchOutside(false);

        marqueeFactory = new BannerMarqueeFactory(activity);

        layer.getMarqueeView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, Object data, int position) {
                BannerInfo.BannerInfoDetial detial = (BannerInfo.BannerInfoDetial) data;
                if (detial != null) {
                    // Only banners with click type "1" and a non-empty URL react: they close the
                    // dialog and open the URL with an empty title. Taps on any other banner are
                    // ignored.
                    if ("1".equals(detial.getClick_type())) {
                        if (!TextUtils.isEmpty(detial.getClick_url())) {
                            dismiss();
                            WebViewActivity.openPageChecked(activity, "", detial.getClick_url());
                        }
                    }
                }
            }
        });
        layer.getMarqueeView().setMarqueeFactory(marqueeFactory);
        // Flipping starts at once, although the data arrives later from the banner request.
        layer.getMarqueeView().startFlipping();

        bannerCallback = new BannerCallback() {
            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onSuccess(List result) {
                // A null or empty list leaves the marquee as it was; onResult and onError do
                // nothing.
                if (result != null && !result.isEmpty()) {
                    // Several banners rotate with an interval of 3000 and fade animations, while a
                    // single banner gets interval 0 and no animation.
                    if (result.size() > 1) {
                        layer.getMarqueeView().setFlipInterval(3000);
                        layer.getMarqueeView().setInAndOutAnimation(R.anim.fade_in_queue_page_banner, R.anim.fade_out_quque_page_banner);
                    } else {
                        layer.getMarqueeView().setFlipInterval(0);
                        layer.getMarqueeView().setInAndOutAnimation(null, null);
                    }
                    marqueeFactory.setData(result);
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
    }

    @Override
    public void show() {
        super.show();
        // The returned Call is kept so that dismiss can cancel the load.
        request = BannerLoader.loadBanners("queue", "1", "", bannerCallback);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancellation runs even when the base dismiss was skipped because the activity was
        // finishing.
        if (request != null) {
            request.cancel();
        }
        if (bannerCallback != null) {
            request = null;
        }
    }

    public void setVipNumber(String number) {
        layer.setVipNumber(number);
    }

    public void setQueueNumber(String number) {
        layer.setQueueNumber(number);
    }

    /**
     * 设置辅助排队状态
     */
    public void setAuxiliaryQueue(boolean isQueue) {
        this.auxiliaryQueue = isQueue;
        // The flag is stored as well as shown, because the assisted-queue click reads it later.
        layer.setAuxiliaryQueueStatus(isQueue);
    }
}

/*
 * Queue screen overlay: it inflates the queue-page layout, offers setters for the VIP and queue
 * count texts and the auxiliary-queue state, and forwards taps on three targets to a
 * QueuePageListener. initView runs in every constructor, so all child views are looked up and
 * wired before any public method is used. The marquee child is handed out through getMarqueeView
 * instead of being driven here.
 */
package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.gamestream.core.widget.marquee.MarqueeFactory;
import com.lornelia.gamestream.core.widget.marquee.MarqueeView;

public class QueuePageLayer extends LinearLayout implements View.OnClickListener {

    private ImageView  closeImage, auxiliaryQueueImage;
    private TextView vipNumberView, queueNumberView, rechargeView;

    private LinearLayout auxiliaryQueueLayout;
    private MarqueeView marqueeView;
    private MarqueeFactory<LinearLayout, BannerInfo.BannerInfoDetial> marqueeFactory;
    private QueuePageListener listener;

    public QueuePageLayer(Context context) {
        super(context);
        initView();
    }

    public QueuePageLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QueuePageLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_queue_page, this);
        closeImage = findViewById(R.id.iv_close_queue_page);
        vipNumberView = findViewById(R.id.tv_vip_number);
        queueNumberView = findViewById(R.id.tv_number_of_queues);
        rechargeView = findViewById(R.id.tv_queue_page_recharge);
        auxiliaryQueueLayout = findViewById(R.id.ll_auxiliary_queue);
        auxiliaryQueueImage = findViewById(R.id.iv_auxiliary_queue);
        marqueeView = findViewById(R.id.marquee_queue_page);

        closeImage.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        // The auxiliary-queue tap target is the surrounding layout, not the image inside it, so a
        // tap anywhere in that row counts.
        auxiliaryQueueLayout.setOnClickListener(this);
    }

    /**
     * With no listener registered the tap is dropped; otherwise the tapped view is matched against
     * the three targets and exactly one callback fires.
     */
    @Override
    public void onClick(View v) {
        if ( listener == null ) {
            return;
        }
        if (v.equals(closeImage)) {
            listener.onCloseClicked();
        } else if (v.equals(rechargeView)) {
            listener.onRechargeClicked();
        } else if ( v.equals(auxiliaryQueueLayout) ) {
            listener.onAuxiliaryQueueClicked();
        }
    }

    public MarqueeView getMarqueeView() {
        return marqueeView;
    }

    /**
     * Text is shown as given; any formatting of the number is left to the caller.
     */
    public void setVipNumber(String number) {
        vipNumberView.setText(number);
    }

    public void setQueueNumber(String number) {
        queueNumberView.setText(number);
    }
    /**
     * Sets only the image's selected flag and fires no callback; a tap on the row does not flip
     * it, so the caller must call this to show the new state.
     */
    public void setAuxiliaryQueueStatus(boolean status) {
        auxiliaryQueueImage.setSelected(status);
    }

    public void setOnQueuePageEventListener(QueuePageListener listener) {
        this.listener = listener;
    }

    public interface QueuePageListener {
        void onCloseClicked();
        void onRechargeClicked();
        void onAuxiliaryQueueClicked();
    }
}

/*
 * Builds one marquee item per banner entry by inflating item_banner_marquee and loading the
 * entry's ad image into it with Glide, whose loading is tied to the Activity.
 */
package com.lornelia.cloud.wiget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.gamestream.core.widget.marquee.MarqueeFactory;

/**
 * The queue page's banners: one picture per banner.
 */
public class BannerMarqueeFactory extends MarqueeFactory<LinearLayout, BannerInfo.BannerInfoDetial> {

    private final Activity activity;

    public BannerMarqueeFactory(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected LinearLayout generateMarqueeItemView(BannerInfo.BannerInfoDetial data) {
        // Inflated with a null parent, so the root's layout params are dropped and the marquee
        // container decides the sizing.
        LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_banner_marquee, null);
        ImageView image = (ImageView) item.findViewById(R.id.banner_marquee_image);
        Glide.with(activity).load(data.getAd_image()).into(image);
        return item;
    }
}

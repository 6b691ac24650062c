/*
 * Builds a paged image-ad popup. show inflates a layout with a ViewPager and a page indicator,
 * fills the pager from the AdInfo list, sizes the content from the screen and the width ratio, and
 * hands the view to AdDialog2. AdDialog2 receives the mask, close and outside-touch options, and
 * the blur values are passed when it is shown. The chained setters only store fields, and show
 * reads them once, so they must be called before show. Each page is an ImageView tagged with its
 * AdInfo; a click marks that AdInfo as clicked and forwards it to the AdClickListener.
 */
package com.lornelia.cloud.util.addialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.ScreenConfig;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.addialog.bean.AdInfo;
import com.lornelia.cloud.util.addialog.util.AdDialogInit;
import com.lornelia.gamestream.core.utils.PlaceHolderIconFactory;
import com.flyco.pageindicator.indicator.FlycoPageIndicaor;
import com.fennevia.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdDialog {

    public static interface AdClickListener{
        void onAdClick(View adView, AdInfo adInfo);
    }

    private AdDialog2 adDialog;
    /**
     * Margin in dp for each side; sizing doubles it and converts it to pixels.
     */
    private int dialogMargin = 44;  //windows左右padding,单位dp
    private int bottomSpace = 60;   //预留底部空间
    private int topSpace = 60;      //预留顶部空间
    /**
     * Width divided by height of one ad; 0.75 makes the height 4/3 of the width.
     */
    private float widthRatio = 0.75f; // 单张广告的宽高比
    private boolean dismissOnOutside = false;
    private boolean fitScreen = true;
    private View.OnClickListener closeListener = null;
    private int maskColor = Color.parseColor("#bf000000");
    private double blurRadius = 8;
    private double blurSampling = 2;
    private ViewPager.PageTransformer pageTransformer = null;
    private Activity activity;
    private boolean outsideCancel = true;
    private  AdClickListener adClickListener = null;
    /**
     * The size of this list sets the page count and whether the indicator is visible.
     */
    List<AdInfo> adInfos;
    private View adView;
    private RelativeLayout adRoot;
    private ViewPager viewPager;
    private FlycoPageIndicaor indicator;
    private AdPagerAdapter adapter;

    public AdDialog(Activity activity, List<AdInfo> adInfos){
        this.activity = activity;
        this.adInfos = adInfos;
    }

    /**
     * Each call inflates a new view and creates a new AdDialog2, replacing the fields from any
     * earlier call.
     */
    public void show(int animation){
        Logger.log("BY","AdManager-->showAdDialog");

        adView = LayoutInflater.from(activity).inflate(R.layout.view_ad_dialog_content_layout,null);
        adRoot  = adView.findViewById(R.id.ad_root_content);
        viewPager = adView.findViewById(R.id.viewPager);
        indicator = (FlycoPageIndicaor) adView.findViewById(R.id.indicator);
        adapter = new AdPagerAdapter();

        viewPager.setAdapter(adapter);

        if(pageTransformer != null){
            viewPager.setPageTransformer(true,pageTransformer);
        }

        // The indicator is bound after the adapter is set so it can read the page count.
        indicator.setViewPager(viewPager);
        updateIndicatorVisibility();


        adDialog = AdDialog2.create(activity)
                .setDismissOnOutside(dismissOnOutside)
                .setFitScreen(fitScreen)
                .setMaskColor(maskColor)
                .setCloseListener(closeListener)
                .setOutsideCancel(outsideCancel)
                .setContentView(adView);

        // Runs after the dialog is built but before it shows, changing adRoot's existing layout
        // params in place.
        adjustHeightByScreen();

        adDialog.show(animation,blurRadius,blurSampling);
    }

    public void dismiss(){
        // adDialog is only assigned in show, so show must run first.
        adDialog.dismiss(1);
    }

    /**
     * 广告页适配器
     */
    class AdPagerAdapter extends PagerAdapter {

        /**
         * Holds one view per page, created on first request; because destroyItem is empty, pages
         * are reused rather than rebuilt.
         */
        private List<View> cachedViews = new ArrayList<>(adInfos.size());

        @Override
        public int getCount() {
            return adInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view may still be attached to a container, so it is detached before being
            // added again; a View cannot have two parents.
            View adView = getOrCreateView(position);
            if(adView.getParent() != null){
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            return adView;
        }

        /**
         * ViewPager缓存需要手动创建
         */
        private View getOrCreateView(int position) {
            ImageView adView = null;
            // A position beyond the cached list builds a new view and appends it.
            if(position < cachedViews.size()){
                adView = (ImageView)cachedViews.get(position);
            }
            if(adView == null){
                final AdInfo adInfo = adInfos.get(position);
                adView = new ImageView(activity);
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                adView.setTag(adInfo);
                adView.setScaleType(ImageView.ScaleType.FIT_XY);
                adView.setOnClickListener(itemClickListener);
                // Pages after the first show a placeholder until ImageLoader fills in the ad
                // image.
                if(position != 0){//除第一张外先显示占位图
                    adView.setImageResource(PlaceHolderIconFactory.provideDefPlaceholder());
                }
                ImageLoader.loadIconIntoDrawable((Context) activity, adView, adInfo.getActivityImg());
                cachedViews.add(adView);
            }
            return adView;
        }
    }

    /**
     * 点击响应
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AdInfo adInfo = (AdInfo) v.getTag();
            if(adInfo != null && adClickListener != null){
                adInfo.setClicked(true);
                adClickListener.onAdClick(v,adInfo);
            }
        }
    };

    /**
     * 根据宽度自适应高度
     */
    private void adjustHeightByWidth(){

        // Example: on a 1080 px wide screen, if 88 dp converts to 264 px, the width is 816 and the
        // height 816 / 0.75 = 1088.
        int width = ScreenConfig.getInstance().width - AdDialogInit.dpToPx(activity,dialogMargin*2);

        int height = (int)(width / widthRatio);

        adRoot.getLayoutParams().height = height;

    }

    /**
     * 根据屏幕自适应高度
     */
    private void adjustHeightByScreen(){

        int screenWidth = ScreenConfig.getInstance().width;

        int screenHeight = ScreenConfig.getInstance().height;

        int width = screenWidth - AdDialogInit.dpToPx(activity,dialogMargin*2);
        // Available height is the screen height minus topSpace and bottomSpace, taken as raw
        // pixels, and minus the dp margin converted once more.
        int height = screenHeight - (bottomSpace+topSpace+AdDialogInit.dpToPx(activity,dialogMargin*2));

        // With fitScreen on, a width larger than the height allows at this ratio shrinks to about
        // height * widthRatio. For example, an available height of 700 with width 816 gives 816 >=
        // 525, so width becomes 525 and height 700. With height 1536 the width stays 816.
        if(width >= height*widthRatio && fitScreen){
            int distance = (int)(screenWidth - height*widthRatio);
            width = screenWidth - distance;
        }


        // Height is always recomputed from the final width so the box keeps the ratio.
        height = (int)(width / widthRatio);

        adRoot.getLayoutParams().height = height;

    }

    private void updateIndicatorVisibility(){
        // A single ad hides the indicator with INVISIBLE, which keeps its layout space.
        if(adInfos.size() > 1){
            indicator.setVisibility(View.VISIBLE);
        }else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public AdDialog setDialogMargin(int dialogMargin) {
        this.dialogMargin = dialogMargin;
        return this;
    }

    public AdDialog setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    public AdDialog setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
        return this;
    }

    public AdDialog setDismissOnOutside(boolean dismissOnOutside) {
        this.dismissOnOutside = dismissOnOutside;
        return this;
    }

    public AdDialog setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
        return this;
    }

    public AdDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public AdDialog setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public AdDialog setBlurRadius(double blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    public AdDialog setBlurSampling(double blurSampling) {
        this.blurSampling = blurSampling;
        return this;
    }

    public AdDialog setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    public AdDialog setOutsideCancel(boolean outsideCancel) {
        this.outsideCancel = outsideCancel;
        return this;
    }
}

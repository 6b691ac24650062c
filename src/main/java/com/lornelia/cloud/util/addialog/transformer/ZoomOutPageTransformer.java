package com.lornelia.cloud.util.addialog.transformer;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/**
 * Shrinks and fades side pages, with scale never below MIN_SCALE.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float ALPHA_SCALE = 0.5f;

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        Log.e("TAG", view + " , " + position);
        // Outside [-1,1] only alpha is reset, so scale and translation keep their last values.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            // 缩放比例，通过position调节缩放的大小
            float scaleRatio = Math.max(MIN_SCALE, 1 - Math.abs(position));
            //调整缩放时 左右两边的贴合度，距离
            float vertMargin = pageHeight * (1 - scaleRatio) / 2;
            // With scaleRatio 0.85 on a 1000 px wide page, horzMargin is 1000 * 0.15 / 2 = 75 px.
            float horzMargin = pageWidth * (1 - scaleRatio) / 2;
            // The translation pulls a shrunken page back toward the centre, with the sign
            // following the side it sits on.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleRatio);
            view.setScaleY(scaleRatio);
            // Fade the page relative to its size.
            // 透明效果
            view.setAlpha(ALPHA_SCALE + (scaleRatio - MIN_SCALE) / (1 - MIN_SCALE) * (1 - ALPHA_SCALE));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }


}

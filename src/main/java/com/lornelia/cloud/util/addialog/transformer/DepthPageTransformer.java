package com.lornelia.cloud.util.addialog.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page transformer for ViewPager; position is the page's offset from the centre page, so 0 is
 * centred, -1 one page left and 1 one page right.
 */
public class DepthPageTransformer  implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

         if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(view, 0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
             ViewHelper.setAlpha(view, 1);
             // Values are reset here because a page reused from the right-hand branch would keep
             // its shifted and scaled state.
             ViewHelper.setTranslationX(view, 0);
             ViewHelper.setScaleX(view, 1);
             ViewHelper.setScaleY(view, 1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            ViewHelper.setAlpha(view,1 - position);

            // Counteract the default slide transition
            ViewHelper.setTranslationX(view,pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
           // At position 0.5 the factor is 0.75 + 0.25 * 0.5 = 0.875, reaching 0.75 when the page
           // is fully right.
           ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(view, 0);
        }
    }


}

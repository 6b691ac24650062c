/*
 * Animates ViewPager pages as they scroll. Pages more than one width away are hidden. A page
 * moving toward -1 fades, shrinks and is shifted right against the scroll. A page coming from +1
 * stays hidden until halfway, then appears at three-quarter size and grows toward full size.
 */
package com.lornelia.gamestream.core.widget.viewpagertransformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DrawFromBackTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // 1 页面正在往前滑动
        // 0 页面处于最中间
        //-1 页面正在往后滑动

        int pageWidth = view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // 滑出了屏幕
            view.setAlpha(0);

        } else if (position > 1) { // (1,+Infinity]
            view.setAlpha(0);

        } else { // [-1, 1]
            if (position <= 0) { // [-1, 0]
                // 这里是处理左滑的
                view.setAlpha(1 + position);
                view.setTranslationX(pageWidth * -position);
                // Scale runs linearly from 1.0 at the centre to 0.75 at -1. For example, position
                // -0.4 gives alpha 0.6, a shift of 0.4 widths and a scale of 0.9.
                float scale = (1 - Math.abs(position)) * 0.25f + 0.75f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            } else { // (0, 1]
                if (position > 0.5 && position <= 1) {//滚动到中间时将div隐藏
                    view.setAlpha(0);
                    view.setTranslationX(pageWidth * -position);
                } else if (position > 0.3 && position <= 0.5) {
                    view.setAlpha(1);
                    view.setTranslationX(pageWidth * position);
                    view.setScaleX(0.75f);
                    view.setScaleY(0.75f);
                } else if (position <= 0.3) {
                    view.setAlpha(1);
                    view.setTranslationX(pageWidth * position);
                    // The extra scale grows as the page nears the centre and is capped at 0.25.
                    // Position 0.1 gives 0.95, and anything below 0.05 gives the full 1.0.
                    float scale = (float) (0.3 - position);
                    if (scale >= 0.25f) {
                        scale = 0.25f;
                    }
                    scale = 0.75f + scale;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            }
        }
    }
}

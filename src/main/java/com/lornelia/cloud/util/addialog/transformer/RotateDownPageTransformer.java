/*
 * Rotates each ViewPager page around the middle of its bottom edge, in proportion to its scroll
 * position, through the nineoldandroids ViewHelper calls. A page more than one page width
 * off-screen on either side is reset to no rotation.
 */
package com.lornelia.cloud.util.addialog.transformer;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_SCALE = 0.85f;
    private static final float CENTER_RATIO = 0.5f;
    private static final float MAX_ROTATION = 20f;
    private float rotation;
    private float lastPosition;

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        Log.e("TAG", page + " , " + position);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setRotation(page, 0);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {// 从右到左翻页
                // Worked example: a position of -0.5 gives 20 * -0.5 = -10 degrees, tilting the
                // page counter-clockwise as it slides out to the left; the value is held in the
                // rotation field, which every call overwrites.
                rotation = MAX_ROTATION * position;
                ViewHelper.setPivotX(page, page.getMeasuredWidth() * CENTER_RATIO);
                // With the pivot Y at the full measured height, the rotation axis sits on the
                // bottom edge; a page that has not been measured yet has size 0, so its pivot is
                // at the top-left corner.
                ViewHelper.setPivotY(page, page.getMeasuredHeight());
                ViewHelper.setRotation(page, rotation);
            } else { // [0, 1]从左到右翻页
                // A position of 1 gives 20 degrees, the largest clockwise tilt, for the page
                // waiting on the right.
                rotation = MAX_ROTATION * position;
                ViewHelper.setPivotX(page, page.getMeasuredWidth() * CENTER_RATIO);
                ViewHelper.setPivotY(page, page.getMeasuredHeight());
                ViewHelper.setRotation(page, rotation);
            }
        } else {
            ViewHelper.setRotation(page, 0);
        }
    }
}

package com.lornelia.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's flipping as a device does it: Robolectric's ViewAnimator divides by its child count when it
 * flips, where a device's flipper with no children (an empty marquee) simply shows nothing.
 */
@Implements(ViewAnimator.class)
public class ShadowEmptyFlipper extends ShadowViewAnimator {
    @RealObject
    private ViewAnimator realAnimator;

    @Implementation
    @Override
    protected void showNext() {
        // With no children nothing happens, where the shadow's flip would divide by zero.
        if (realAnimator.getChildCount() > 0) {
            super.showNext();
        }
    }
}

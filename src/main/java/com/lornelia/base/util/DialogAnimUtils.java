/*
 * Plays the bottom slide-in and slide-out animations from resources on a dialog's content view;
 * dismissAnim reports the end through DismissListener so the caller can close the dialog only
 * after the view has slid away.
 */
package com.lornelia.base.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lornelia.gamestream.core.R;

/**
 * Slides a bottom dialog's content in and out.
 */
public class DialogAnimUtils {

    public static void showAnim(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.dl_anim_slide_in_bottom));
    }

    /**
     * Plays the slide-out and tells listener when it has ended.
     */
    public static void dismissAnim(View view, final DismissListener listener) {
        // With no view there is nothing to animate, so the listener fires at once and the
        // dismissal still goes ahead; listener must be non-null on both paths.
        if (view == null) {
            listener.onAnimEnd();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.dl_anim_slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public interface DismissListener {
        void onAnimEnd();
    }
}

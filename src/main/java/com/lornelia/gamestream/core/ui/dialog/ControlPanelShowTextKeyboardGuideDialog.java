/*
 * Shows a non-cancelable guide in which a finger image loops between a translate animation and an
 * alpha animation over a guide bitmap. Each animation's end listener restarts the other on the
 * finger image, so they alternate until dismiss cancels both. After layout, the finger is moved to
 * the bottom-right corner and shown 500 ms later. The guide bitmap is decoded at its image's
 * measured size. The first finished translate binds a click on the finger's parent, which stores
 * the seen flag, notifies the listener and dismisses.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

/**
 * 唤出键盘引导
 */

public class ControlPanelShowTextKeyboardGuideDialog extends BaseDialog {

    /**
     * Set on the first translate end so the parent's click handler is attached once, not on every
     * loop pass; taps do nothing until that first pass finishes.
     */
    private boolean clickBound;

    private ImageView threeFingersImage;
    private ImageView showTextKeyboardImage;

    private Animation translateAnimation;
    private Animation alphaAnimation;

    /**
     * Bitmap decoded by this dialog at the image's measured size; dismiss detaches and recycles
     * it.
     */
    private BitmapDrawable backgroundDrawable;
    private ShowTextKeyboardListener listener;

    public ControlPanelShowTextKeyboardGuideDialog(@NonNull Context context, ShowTextKeyboardListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_control_panel_show_text_keyboard);
        setCancelable(false);

        translateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dl_anim_guide_show_text_keyboard_translate);
        alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dl_anim_guide_show_text_keyboard_alpha);

        // The translate end hands over to the alpha animation, and the alpha end hands back,
        // giving an endless alternation driven only by these two listeners.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (alphaAnimation != null) {
                    // Clears the finished animation before starting the next so only one is
                    // attached to the view at a time.
                    threeFingersImage.clearAnimation();
                    threeFingersImage.startAnimation(alphaAnimation);
                }

                // bind the click handler only once, after the first translate pass
                if (!clickBound) {
                    clickBound = true;
                    ((View) threeFingersImage.getParent()).setOnClickListener(new OnNoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Marks this guide as seen; ShowTextKeyboardGuideDialog writes the
                            // same key.
                            SPController.getInstance().setBooleanValue("key_guide_show_text_keyboard_view", true);
                            if (listener != null) {
                                listener.onClickedShowTextKeyboardClicked();
                            }
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (translateAnimation != null) {
                    threeFingersImage.clearAnimation();
                    threeFingersImage.startAnimation(translateAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showTextKeyboardImage = (ImageView) findViewById(R.id.iv_show_text_keyboard);
        threeFingersImage = (ImageView) findViewById(R.id.iv_three_fingers);

        // Kept invisible until moved, so it does not flash at its layout position.
        threeFingersImage.setVisibility(View.INVISIBLE);
        threeFingersImage.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the image's parent to be a FrameLayout, since gravity and
                // margins are set as FrameLayout parameters.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) threeFingersImage.getLayoutParams();
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                // Negative margins push the image past its parent's right and bottom edges by the
                // py40 dimension, so it sits partly off the corner.
                layoutParams.rightMargin = (int) -threeFingersImage.getResources().getDimension(R.dimen.py40);
                layoutParams.bottomMargin = (int) -threeFingersImage.getResources().getDimension(R.dimen.py40);
                threeFingersImage.setLayoutParams(layoutParams);

                // Runs 500 ms after repositioning; only then is the image shown and the loop
                // started with the translate pass.
                threeFingersImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        threeFingersImage.setVisibility(View.VISIBLE);
                        threeFingersImage.startAnimation(translateAnimation);
                    }
                }, 500);
            }
        });

        // Posted so the measured width and height are set; the decoder uses them as the target
        // size for the bitmap.
        showTextKeyboardImage.post(new Runnable() {
            @Override
            public void run() {
                backgroundDrawable = new BitmapDrawable(showTextKeyboardImage.getResources(),
                        DLImageLoader.getInstance().decodeBitmapImageFromResouce(showTextKeyboardImage.getResources(), R.mipmap.dl_guide_show_text_keyboard,
                                showTextKeyboardImage.getMeasuredWidth(), showTextKeyboardImage.getMeasuredHeight()));
                showTextKeyboardImage.setImageDrawable(backgroundDrawable);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the running animation before recycling the finger image's bitmap.
        threeFingersImage.clearAnimation();
        ImageViewUtils.recycleImageViewBitMap(threeFingersImage);
        if (translateAnimation != null) {
            translateAnimation.cancel();
        }
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }

        if (backgroundDrawable != null) {
            // Removes the drawable from the view and drops its callback before recycling, so the
            // view no longer holds the recycled bitmap.
            showTextKeyboardImage.setImageResource(0);
            backgroundDrawable.setCallback(null);
            backgroundDrawable.getBitmap().recycle();
        }
    }

    /**
     * Called once, when the user taps the guide after the first translate pass.
     */
    public interface ShowTextKeyboardListener {
        void onClickedShowTextKeyboardClicked();
    }
}

/*
 * Builds a full-screen overlay by hand and adds it to the activity's decor view. The builder
 * setters only store options, and show reads them once. show grabs the current screen, shrinks and
 * box-blurs it as the background, then stacks a mask, the centred content holder and a close
 * button. Taps on the mask, the close button and the back key all lead to dismiss, which fades the
 * overlay out or removes it straight away.
 */
package com.lornelia.cloud.util.addialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.util.addialog.util.AdDialogInit;

/**
 * An ad laid over the whole screen: the screen behind is blurred and masked, the content sits in
 * the middle with a close button under it. A touch outside the content closes it if allowed,
 * and so does back (outside cancel). Animation 0 shows and hides at once, any other fades.
 */
public class AdDialog2 {

    /**
     * Length of both the fade-in and the fade-out, in ms.
     */
    private static final int ANIM_MS = 300;

    private final Activity activity;
    private final FrameLayout overlay;
    private final FrameLayout contentHolder;
    /**
     * Off by default, so taps beside the content do nothing until it is enabled.
     */
    private boolean dismissOnOutside;
    /**
     * True makes the content fill the width between the two side margins; false wraps the content.
     */
    private boolean fitScreen = true;
    /**
     * Decides whether back closes the overlay; back is consumed either way.
     */
    private boolean outsideCancel = true;
    /**
     * Mask colour drawn over the blurred background, as ARGB.
     */
    private int maskColor = 0xBF000000;
    private View.OnClickListener closeListener;
    private View contentView;

    private AdDialog2(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        // Being clickable stops touches from reaching the screen behind the overlay.
        overlay.setClickable(true);
        // Lets the overlay take focus in touch mode, so its key listener gets the back key.
        overlay.setFocusableInTouchMode(true);
        contentHolder = new FrameLayout(activity);
    }

    public static AdDialog2 create(Activity activity) {
        return new AdDialog2(activity);
    }

    public AdDialog2 setDismissOnOutside(boolean dismissOnOutside) {
        this.dismissOnOutside = dismissOnOutside;
        return this;
    }

    public AdDialog2 setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
        return this;
    }

    public AdDialog2 setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public AdDialog2 setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public AdDialog2 setOutsideCancel(boolean outsideCancel) {
        this.outsideCancel = outsideCancel;
        return this;
    }

    public AdDialog2 setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public void show(int animation, double blurRadius, double blurSampling) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Sampling is kept at least 1 so the size division cannot be by zero; the radius is
        // truncated to an int.
        Bitmap blurred = blurredScreen(root, (int) blurRadius, Math.max(1, (int) blurSampling));
        // Before layout there is no snapshot, so only the mask covers the screen.
        if (blurred != null) {
            overlay.setBackground(new BitmapDrawable(activity.getResources(), blurred));
        }
        View mask = new View(activity);
        mask.setBackgroundColor(maskColor);
        overlay.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The same 44 dp sets the side margins of the content, the size of the close button and
        // the button's gap from the bottom.
        int margin = AdDialogInit.dpToPx(activity, 44);
        FrameLayout.LayoutParams holderParams = new FrameLayout.LayoutParams(
                fitScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        holderParams.setMargins(margin, 0, margin, 0);
        // show is meant to run once per instance: a second call adds contentView again while it
        // already has this parent, which Android rejects.
        contentHolder.addView(contentView);
        overlay.addView(contentHolder, holderParams);

        TextView close = new TextView(activity);
        close.setText(R.string.close_mark);
        close.setTextColor(0xFFFFFFFF);
        close.setTextSize(24);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay starts closing before closeListener runs, so the listener also runs
                // on a dialog that is already closing.
                dismiss(1);
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(margin, margin,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        closeParams.bottomMargin = margin;
        overlay.addView(close, closeParams);

        // The mask lies under the content holder and the close button, so only taps beside them
        // reach it.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnOutside) {
                    dismiss(1);
                }
            }
        });
        overlay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up closes the overlay, so one press of back closes it just once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && outsideCancel) {
                    dismiss(1);
                    return true;
                }
                // Every back event is consumed, so the activity never sees back while the overlay
                // is shown, even with outsideCancel off.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay needs focus, or the back key never reaches its key listener.
        overlay.requestFocus();
        if (animation != 0) {
            // Starts the overlay transparent so the fade runs from 0 to 1.
            overlay.setAlpha(0f);
            overlay.animate().alpha(1f).setDuration(ANIM_MS).start();
        }
    }

    public void dismiss(int animation) {
        final ViewGroup parent = (ViewGroup) overlay.getParent();
        // No parent means it was never shown or has already been removed.
        if (parent == null) {
            return;
        }
        if (animation == 0) {
            parent.removeView(overlay);
            return;
        }
        // The overlay stays attached until the fade ends; the end action then takes it off the
        // parent it had when dismiss was called.
        overlay.animate().alpha(0f).setDuration(ANIM_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                parent.removeView(overlay);
            }
        }).start();
    }

    /** The screen as it is now, shrunk by sampling and box-blurred by radius; null before layout. */
    private static Bitmap blurredScreen(View root, int radius, int sampling) {
        // A view that has not been laid out has zero size, and a bitmap of that size cannot be
        // made.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        // The snapshot is shrunk by sampling, so a 1080x1920 screen with sampling 4 becomes a
        // 270x480 bitmap.
        int w = Math.max(1, root.getWidth() / sampling);
        int h = Math.max(1, root.getHeight() / sampling);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size view fit the smaller bitmap.
        canvas.scale(1f / sampling, 1f / sampling);
        root.draw(canvas);
        if (radius <= 0) {
            return bitmap;
        }
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // A horizontal pass and then a vertical pass approximate a square box blur; the second
        // pass writes back into src, which is then put into the bitmap.
        boxBlur(src, dst, w, h, radius, true);
        boxBlur(dst, src, w, h, radius, false);
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Sets each pixel to the per-channel average of the pixels within radius of it along one row
     * (horizontal) or one column.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the edges: with radius 2, pixel 0 averages pixels 0 to
                // 2, so n is 3 rather than 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps the alpha channel in 0 to 255 even when the colour
                    // int is negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Each channel is averaged with integer division and packed back as ARGB, at the
                // same spot the input was read from.
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}

/*
 * Shows a text bar by adding a TextView to the activity's content frame and removes it on a timer
 * posted to that view. show and dismiss share the parent and the hide Runnable, so each instance
 * is one bar that can be shown again after dismissal.
 */
package com.lornelia.base.widget.dlsnakbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-line message shown at the top of the screen's content for a while, then removed.
 * Durations as the design library's Snackbar: -2 stays, -1 short, 0 long, else milliseconds.
 */
public class DLSnackbar {

    /** Styles: 0 plain, 1 success, 2 error. */
    private static final int[] STYLE_COLORS = {0xFF4A4A4A, 0xFF2E9E5B, 0xFFD9443A};

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private DLSnackbar(View anchor, String text, int duration) {
        View content = anchor.getRootView().findViewById(android.R.id.content);
        // Falls back to the root view when no content frame is found; either one must be a
        // ViewGroup for the cast.
        this.parent = (ViewGroup) (content != null ? content : anchor.getRootView());
        this.duration = duration;
        view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // Padding is 12 dp in pixels: density 2 gives 24 px.
        int pad = (int) (12 * anchor.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        setPreDefinedStyle(0);
    }

    public static DLSnackbar make(View view, String text, int duration) {
        return new DLSnackbar(view, text, duration);
    }

    public DLSnackbar setPreDefinedStyle(int style) {
        // An out-of-range style uses style 0 rather than failing.
        view.setBackgroundColor(STYLE_COLORS[style >= 0 && style < STYLE_COLORS.length ? style : 0]);
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (duration != -2) {
            // Dropping the earlier timer makes a second show restart the countdown; -1 waits 1500
            // ms and 0 waits 2750 ms.
            view.removeCallbacks(hide);
            view.postDelayed(hide, duration == -1 ? 1500 : duration == 0 ? 2750 : duration);
        }
    }

    public boolean isShown() {
        return view.getParent() != null;
    }

    public void dismiss() {
        view.removeCallbacks(hide);
        if (view.getParent() != null) {
            parent.removeView(view);
        }
    }
}

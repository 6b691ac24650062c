package com.lornelia.base.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Point;

/**
 * A DialogFragment that can be shown after the activity saved its state without crashing, tells
 * whether its dialog is on screen, and measures the screen it is shown on.
 */
public class FixedDialogFragment extends DialogFragment {

    /**
     * Commits with state loss allowed, so showing after onSaveInstanceState does not throw. The
     * dialog may then be missing once the activity is recreated.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * getDialog() is null until the dialog is created, so this is false before then.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * The full height of the screen in pixels, system bars included.
     */
    protected int getScreenHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * The height of the navigation bar in pixels; 0 when the device has none.
     */
    protected int getNavigationBarHeight(Activity activity) {
        Point real = new Point();
        Point usable = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        activity.getWindowManager().getDefaultDisplay().getSize(usable);
        // Real minus usable height, e.g. 2340 − 2214 = 126. Clamped at 0. A bar that takes width
        // rather than height leaves the heights equal and gives 0.
        return Math.max(real.y - usable.y, 0);
    }
}

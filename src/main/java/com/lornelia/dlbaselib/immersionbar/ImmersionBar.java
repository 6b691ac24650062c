/*
 * Keeps one settings object per activity in a static weak map. with(activity) or with(fragment)
 * fetches or creates that object, and the chained setters only record values. Nothing reaches the
 * window until init() runs, so setters called after init() need another init(). destroy() drops
 * the map entry, so the next with() starts again from the defaults. setStatusBarView is a separate
 * static helper that sizes a placeholder view to the status bar height.
 */
package com.lornelia.dlbaselib.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets a screen draw under a transparent status bar and sets the bar's colour and icon shade.
 * One bar per activity: with(activity) and with(fragment) give the same settings until destroy().
 */
public class ImmersionBar {

    /**
     * Keys are held weakly and each value reaches its activity only through a WeakReference, so an
     * entry does not keep its activity alive; a collected activity's entry goes even without
     * destroy().
     */
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final WeakReference<Activity> activity;
    /**
     * Stored as a resolved ARGB value, not a resource id; it stays transparent until
     * statusBarColor is called.
     */
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    /**
     * Used only before Marshmallow, as the share of black mixed into the bar colour: 0 leaves the
     * colour unchanged and 1 gives opaque black.
     */
    private float darkFontAlpha;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public static ImmersionBar with(Fragment fragment) {
        // A fragment gets the same bar as its activity, so settings made through either are
        // shared.
        return with(fragment.getActivity());
    }

    /** Gives a placeholder view at the top of a page the status bar's height. */
    public static void setStatusBarView(Activity activity, View view) {
        // Before KitKat the page can't draw under the bar, so the placeholder keeps its height;
        // the view must already have layout params, because they are edited in place.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getStatusBarHeight(activity);
        view.setLayoutParams(params);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looked up by name among the platform's dimensions; a missing resource gives id 0 and so
        // a height of 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity.get(), colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /**
     * Dark icons on the bar; where the system can't draw them, the bar is darkened by alpha instead.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkFontAlpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public void init() {
        // setStatusBarColor needs Lollipop, so older systems keep their bar as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.get().getWindow();
        // The colour set below only shows once the translucent flag is cleared and the window
        // draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int color = statusBarColor;
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (darkFont) {
            // Blend towards black. With a transparent bar and alpha 0.2, keep is 0.8, the new
            // alpha is 0×0.8+255×0.2=51, and red, green and blue stay 0. An opaque white bar gives
            // alpha 255 and 255×0.8=204 in each channel.
            float keep = 1 - darkFontAlpha;
            color = Color.argb((int) (Color.alpha(color) * keep + 255 * darkFontAlpha),
                    (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                    (int) (Color.blue(color) * keep));
        }
        // This sets the whole flag set, so system UI flags set elsewhere on the decor view are
        // replaced.
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
        // The content frame's first child is the page's root view; if init() runs before
        // setContentView there is no child, and fitsSystemWindows is not applied.
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        // Only true changes the soft input mode; false leaves whatever mode the window already
        // had.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void destroy() {
        BARS.remove(activity.get());
    }
}

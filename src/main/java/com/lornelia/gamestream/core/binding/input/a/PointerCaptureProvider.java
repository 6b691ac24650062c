package com.lornelia.gamestream.core.binding.input.a;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PointerIconCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.R;

/**
 * Pointer icon and relative axis APIs used here exist only from Android N (API 24), matching the
 * runtime check below.
 */
@TargetApi(Build.VERSION_CODES.N)
public class PointerCaptureProvider extends CaptureProvider {

    private ViewGroup decorView;
    private Context context;

    public PointerCaptureProvider(Activity activity) {
        this.context = activity;
        this.decorView = (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Callers must check this before constructing, since the class relies on API 24 calls.
     */
    public static boolean isCaputureProviderSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    // Change the pointer icon on the decor view and its direct children
    private void applyPointerIcon(PointerIconCompat pointerIcon) {
        // Icon is set on each direct child as well, because a child under the cursor would
        // otherwise show its own icon.
        for (int i = 0; i < decorView.getChildCount(); i++) {
            ViewCompat.setPointerIcon(decorView.getChildAt(i), pointerIcon);
        }
        ViewCompat.setPointerIcon(decorView, pointerIcon);
    }

    @Override
    public void enableCapture() {
        // Don't show a pointer icon
        applyPointerIcon(PointerIconCompat.create(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.dl_ic_transparentcursor), 0.0f, 0.0f));
    }

    @Override
    public void disableCapture() {
        // A null icon restores the default pointer on every view touched by enableCapture.
        applyPointerIcon(null);
    }

    @Override
    public boolean eventHasRelativeMouseAxes(MotionEvent event) {
        // Reports relative motion whenever the relative X or Y is non-zero, so an event with both
        // at exactly zero is treated as having none.
        return event.getAxisValue(MotionEvent.AXIS_RELATIVE_X) != 0.0 ||
                event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y) != 0.0;
    }

    @Override
    public float getRelativeAxisX(MotionEvent event) {
        return event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
    }

    @Override
    public float getRelativeAxisY(MotionEvent event) {
        return event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
    }

}

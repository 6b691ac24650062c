package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image that glides to a new x (setX) instead of jumping there, as the floating ad tucks
 * itself away at the screen's edge.
 */
public class SmoothScrollImageView extends AppCompatImageView {

    private static final int SLIDE_MS = 200;

    public SmoothScrollImageView(Context context) {
        super(context);
    }

    public SmoothScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every setX call animates, including calls from other code, so getX lags the requested value
     * for up to 200 ms.
     */
    @Override
    public void setX(float x) {
        // Stops a running slide, so the newest target wins instead of two animations competing.
        animate().cancel();
        animate().x(x).setDuration(SLIDE_MS).start();
    }
}

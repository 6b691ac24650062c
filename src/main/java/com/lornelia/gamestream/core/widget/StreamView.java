/*
 * When a ratio is set, onMeasure fits the largest box of that aspect ratio inside the space
 * offered; with no ratio it measures as usual. onSizeChanged passes every new size on to a single
 * listener.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the host's video is drawn on. It keeps the stream's aspect ratio inside the space
 * it is given and reports its size changes.
 */
public class StreamView extends SurfaceView {
    /**
     * Width divided by height; 0, the default, means no ratio is applied.
     */
    private double desiredAspectRatio;
    private OnSizeChangedListener onSizeChangedListener;

    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDesiredAspectRatio(double aspectRatio) {
        this.desiredAspectRatio = aspectRatio;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (desiredAspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the sizes are read; the measure-spec modes are not consulted.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth, measuredHeight;
        // When the space is wider than the ratio allows, height is the limit: 2000x1000 at 16/9
        // gives 2000 > 1777.7, so the surface measures 1777x1000.
        if (widthSize > heightSize * desiredAspectRatio) {
            measuredHeight = heightSize;
            measuredWidth = (int) (measuredHeight * desiredAspectRatio);
        } else {
            // Otherwise width is the limit: 1000x1000 at 16/9 gives 1000x562.
            measuredWidth = widthSize;
            measuredHeight = (int) (measuredWidth / desiredAspectRatio);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told only after the base class has handled the change.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}

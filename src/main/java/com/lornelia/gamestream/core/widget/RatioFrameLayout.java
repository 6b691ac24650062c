/*
 * FrameLayout that keeps a fixed width-to-height ratio. The ratio comes from the dl_ratio
 * attribute, written as "width:height", or from setRatio; zero leaves normal FrameLayout sizing.
 * onMeasure measures once, derives one side from the other, then measures again with both sides
 * exact, so children see the final size.
 */
package com.lornelia.gamestream.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lornelia.gamestream.core.R;

/**
 * 比例 FrameLayout
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; 0 when unset, which disables the ratio.
     */
    private float mRatio;

    public RatioFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DLRatioFrameLayout, defStyleAttr, defStyleRes);
        final String ratio = a.getString(R.styleable.DLRatioFrameLayout_dl_ratio);
        a.recycle();

        if (!TextUtils.isEmpty(ratio)) {
            String[] tmp = ratio.split(":");
            // Both parts must be digit strings. "16:9" gives 16/9, about 1.78, while "16/9" or
            // "4:3:2" throws IllegalArgumentException. A missing attribute leaves the ratio at 0.
            if (tmp.length == 2 && TextUtils.isDigitsOnly(tmp[0]) && TextUtils.isDigitsOnly(tmp[1])) {
                mRatio  = (float) Integer.parseInt(tmp[0]) / Integer.parseInt(tmp[1]);
            } else {
                throw new IllegalArgumentException("app:ratio should be a string in the format \"<width>:<height>\": " + ratio);
            }
        }
    }

    /**
     * 获取比例
     * @return ratio
     */
    public float getRatio() {
        return mRatio;
    }

    /**
     * 设置比例
     * @param ratio ratio
     */
    public void setRatio(float ratio) {
        // Layout is requested only when the value actually changes.
        if (mRatio != ratio) {
            mRatio = ratio;
            requestLayout();
            invalidate();
        }
    }

    /**
     * 设置比例
     * @param w 宽比例
     * @param h 高比例
     */
    public void setRatio(float w, float h) {
        // For example, setRatio(4, 3) stores about 1.33.
        setRatio(w / h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio > 0) {
            int width;
            int height;
            // An exact height wins: with ratio 16/9 and height 900 the width becomes 1600. On API
            // levels above JELLY_BEAN the result is raised to at least the minimum width.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = getMeasuredHeight();
                width = Math.round(mRatio * height);
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
                    width = Math.max(width, getMinimumWidth());
                }
            } else {
                // Otherwise the width from the first pass drives the height: width 1600 with ratio
                // 16/9 gives height 900. On API levels above JELLY_BEAN the height is raised to at
                // least the minimum height.
                width = getMeasuredWidth();
                height = Math.round(width / mRatio);
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    height = Math.max(height, getMinimumHeight());
                }
            }
            // Children are measured again to the new size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

}

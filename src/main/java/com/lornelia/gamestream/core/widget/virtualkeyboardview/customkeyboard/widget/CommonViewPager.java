/*
 * A ViewPager with only the two-argument constructor used when inflating from layout XML; it adds
 * no behaviour.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The keyboard panel's pager.
 */
public class CommonViewPager extends ViewPager {

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

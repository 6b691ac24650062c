package com.fennevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of a TabBar: checked while its page is shown.
 */
public class TabBarItem extends TextView {

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        // The selected state drives selector drawables and colours, which gives the checked look.
        setSelected(checked);
    }
}

/*
 * Shows a list of messages as one scrolling line. The constructor sets up an endless single-line
 * marquee, and setNewMarqueeData joins the messages with wide spacing, shows the view and selects
 * it.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * One line across the top of the stream that scrolls the latest marquee messages.
 */
public class CustomMarqueeTextView extends TextView {

    public CustomMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    public void setNewMarqueeData(List<String> messages) {
        setText(TextUtils.join("        ", messages));
        setVisibility(View.VISIBLE);
        // A TextView marquee only runs while the view is selected.
        setSelected(true);
    }
}

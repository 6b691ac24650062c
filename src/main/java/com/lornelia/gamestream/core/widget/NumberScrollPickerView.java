/*
 * Two NumberPickers side by side, hours 0..23 and minutes 0..59. The start method sets both and
 * shows the view, and getMinute adds them up into one total.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a time as hours and minutes; getMinute() gives the total in minutes.
 */
public class NumberScrollPickerView extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public NumberScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourPicker = picker(context, 23);
        minutePicker = picker(context, 59);
    }

    private NumberPicker picker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Width 0 with weight 1 splits the row evenly between the two pickers.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Shows the picker set to the given hours and minutes.
     */
    public void startNumberScorllPickerView(int hours, int minutes) {
        hourPicker.setValue(hours);
        minutePicker.setValue(minutes);
        setVisibility(VISIBLE);
    }

    public int getMinute() {
        // For example 1 h and 30 min gives 90; the largest possible result is 23*60+59 = 1439.
        return hourPicker.getValue() * 60 + minutePicker.getValue();
    }
}

/*
 * A SeekBar with one stop per scale entry, above a row of equal-width labels. setData rebuilds the
 * labels and sets the bar's range from the list. Every progress change, whether made by the user
 * or by code, reports the index and its label to the listener.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A scale of steps with a label under each; the user picks one step.
 */
public class ScaleSelectionView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final LinearLayout labels;
    /**
     * Null until setData runs, and the listener is not called before then.
     */
    private List<String> scales;
    private OnScaleSelectionListener listener;

    public ScaleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar);
        labels = new LinearLayout(context);
        addView(labels);
    }

    public void setData(List<String> scales, int selected) {
        this.scales = scales;
        // Old labels are removed so that a second setData call replaces the first set instead of
        // appending to it.
        labels.removeAllViews();
        for (String scale : scales) {
            TextView label = new TextView(getContext());
            label.setText(scale);
            label.setGravity(Gravity.CENTER);
            labels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // n entries give progress 0..n-1, one step per label; for example three labels give max 2,
        // and progress 0, 1 and 2 map to them in order.
        seekBar.setMax(scales.size() - 1);
        // If this differs from the current progress it fires onProgressChanged, so a listener that
        // is already set hears the initial selection.
        seekBar.setProgress(selected);
    }

    public void setOnScaleSelectionListener(OnScaleSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null && scales != null) {
            // fromUser is not checked, so changes made by code are reported the same way as drags.
            listener.onSelected(progress, scales.get(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the selected index and the label text at that index.
     */
    public interface OnScaleSelectionListener {
        void onSelected(int index, String scale);
    }
}

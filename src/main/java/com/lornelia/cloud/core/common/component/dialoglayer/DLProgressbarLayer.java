/*
 * Inflates a spinner layout into this LinearLayout and keeps its text view. Each setText call also
 * decides whether that view shows.
 */
package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * A spinner with a line of text under it (hidden while there is no text).
 */
public class DLProgressbarLayer extends LinearLayout {

    private final TextView textView;

    public DLProgressbarLayer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_dl_progressbar, this, true);
        textView = (TextView) findViewById(R.id.dl_progressbar_text);
    }

    public void setText(String text) {
        textView.setText(text);
        // Null or empty text collapses the label with GONE, so it takes no space under the
        // spinner.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

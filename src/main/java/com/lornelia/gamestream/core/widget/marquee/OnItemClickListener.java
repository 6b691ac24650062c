package com.lornelia.gamestream.core.widget.marquee;

import android.view.View;

/**
 * A tap on the marquee's current item: its view, its data and its index.
 */
public interface OnItemClickListener {
    /**
     * data comes as Object, so the receiver casts it to whatever type the marquee was filled with.
     */
    void onItemClickListener(View view, Object data, int position);
}

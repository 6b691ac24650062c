/*
 * Builds one marquee row per AdText by inflating item_home_marquee and setting the entry's name as
 * its text; mContext is inherited from MarqueeFactory.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.AdText;
import com.lornelia.gamestream.core.widget.marquee.MarqueeFactory;

/**
 * The home tab's news line: one row of text per ad text.
 */
public class HomeMarqueeFactory extends MarqueeFactory<LinearLayout, AdText> {

    public HomeMarqueeFactory(Context context) {
        super(context);
    }

    @Override
    protected LinearLayout generateMarqueeItemView(AdText data) {
        // A null parent means the row's root params are discarded and sizing is left to the
        // marquee container.
        LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_home_marquee, null);
        ((TextView) item.findViewById(R.id.home_marquee_text)).setText(data.getName());
        return item;
    }
}

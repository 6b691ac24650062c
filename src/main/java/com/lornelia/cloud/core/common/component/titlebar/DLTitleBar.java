/*
 * Inflates the title bar layout into this RelativeLayout and fills the title and right-hand text
 * from XML attributes. Taps on its four views all go through one onClick, which passes the view, a
 * position code and that view's current text to a single listener. The back arrow has no text of
 * its own, so it reports an empty string.
 */
package com.lornelia.cloud.core.common.component.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * A screen's title bar: back arrow (position 1), back text (2), title (3) and right-hand action
 * (4). Taps report the position and the text there.
 */
public class DLTitleBar extends RelativeLayout implements View.OnClickListener {

    public interface TitleBarClickListener {
        void onTitleBarClick(View view, int id, String text);
    }

    private final TextView mTvBack;
    private final TextView mTvTitle;
    private final TextView mTvRight;
    /**
     * Null until set; taps made before then are dropped in onClick.
     */
    private TitleBarClickListener listener;

    public DLTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_dl_title_bar, this, true);
        mTvBack = (TextView) findViewById(R.id.title_bar_back_text);
        mTvTitle = (TextView) findViewById(R.id.title_bar_title);
        mTvRight = (TextView) findViewById(R.id.title_bar_right);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        // An attribute missing from the XML gives null, which leaves that view empty.
        TypedArray texts = context.obtainStyledAttributes(attrs, R.styleable.DLTitleBar);
        mTvTitle.setText(texts.getString(R.styleable.DLTitleBar_dlTitle));
        mTvRight.setText(texts.getString(R.styleable.DLTitleBar_dlRightText));
        // The TypedArray must be recycled once read and not used afterwards.
        texts.recycle();
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    /**
     * Hands out the right-hand view itself, so callers can change more than its text, such as
     * visibility or colour.
     */
    public TextView getmTvRight() {
        return mTvRight;
    }

    public void setOnTitleBarClickListener(TitleBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored, not queued.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.title_bar_back) {
            listener.onTitleBarClick(v, 1, "");
        } else if (id == R.id.title_bar_back_text) {
            listener.onTitleBarClick(v, 2, mTvBack.getText().toString());
        } else if (id == R.id.title_bar_title) {
            listener.onTitleBarClick(v, 3, getTitle());
        } else {
            listener.onTitleBarClick(v, 4, mTvRight.getText().toString());
        }
    }
}

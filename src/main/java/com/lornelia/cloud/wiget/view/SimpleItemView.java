/*
 * Vertical row widget that inflates a fixed layout of content text, tip text, open arrow and
 * divider, then applies optional texts and visibilities from XML attributes. The constructor
 * inflates first and reads attributes second, since each attribute writes into an inflated child.
 * Afterwards callers can set the tip, reach the tip TextView directly, or change the arrow's
 * visibility.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;

public class SimpleItemView extends LinearLayout {

    private TextView contentText;
    private TextView tipText;
    private ImageView openImg;
    private View divider;

    private Context context;

    /**
     * Only the XML constructor exists, so the view is created from a layout or with an explicit
     * AttributeSet.
     */
    public SimpleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAttrs(attrs);
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_simple_item, this, true);
        // Set in code after the super constructor has read the XML, so a horizontal orientation
        // given there is overridden.
        this.setOrientation(VERTICAL);
        contentText = findViewById(R.id.simple_item_content_text);
        tipText = findViewById(R.id.simple_item_tip_text);
        openImg = findViewById(R.id.simple_item_open_img);
        divider = findViewById(R.id.simple_item_divider);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.cloud_simple_item_view);
        if (ta == null) {
            return;
        }
        String content = ta.getString(R.styleable.cloud_simple_item_view_siv_content);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        String tip = ta.getString(R.styleable.cloud_simple_item_view_siv_tip);
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
        }

        // Each visibility is applied only when it differs from its default, so an absent
        // attribute, or one equal to the default, leaves whatever the layout set. The integer goes
        // straight to setVisibility, so it must be one of View's codes: VISIBLE 0, INVISIBLE 4,
        // GONE 8.
        int dividerVisibility = ta.getInt(R.styleable.cloud_simple_item_view_siv_divider_visibility, View.VISIBLE);
        if (View.VISIBLE != dividerVisibility)
            divider.setVisibility(dividerVisibility);
        // The tip's default is GONE. For example, siv_tip_visibility of 0 shows the tip, while
        // leaving the attribute out keeps the layout's own visibility.
        int tipVisibility = ta.getInt(R.styleable.cloud_simple_item_view_siv_tip_visibility, View.GONE);
        if (View.GONE != tipVisibility)
            tipText.setVisibility(tipVisibility);
        int openVisibility = ta.getInt(R.styleable.cloud_simple_item_view_siv_open_visibility, View.VISIBLE);
        if (View.VISIBLE != openVisibility)
            openImg.setVisibility(openVisibility);
        ta.recycle();
    }

    public TextView getTipText() {
        return tipText;
    }

    public void setTip(String text) {
        // Null or empty text is ignored, so this cannot clear the tip; getTipText gives direct
        // access for that.
        if (TextUtils.isEmpty(text) || tipText == null) {
            return;
        }
        tipText.setText(text);
    }

    /**
     * @param visibleState {@link View#VISIBLE}, {@link View#GONE}, {@link View#INVISIBLE}
     */
    public void setOpenImgVisibility(int visibleState) {
        // Any of the three View visibility codes is passed through unchanged.
        if (openImg != null) {
            openImg.setVisibility(visibleState);
        }
    }
}

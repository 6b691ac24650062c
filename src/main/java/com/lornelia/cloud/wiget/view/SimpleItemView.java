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

/**
 * Vertical row with content text, tip text, arrow and divider, configured from the
 * cloud_simple_item_view styleable.
 */
public class SimpleItemView extends LinearLayout {

    private TextView contentText;
    private TextView tipText;
    private ImageView openImg;
    private View divider;

    private Context context;

    public SimpleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAttrs(attrs);
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_simple_item, this, true);
        // Orientation is forced in code, so the layout resource does not decide it.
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
        String temp1 = ta.getString(0);
        if (!TextUtils.isEmpty(temp1)) {
            contentText.setText(temp1);
        }
        String temp2 = ta.getString(1);
        if (!TextUtils.isEmpty(temp2)) {
            tipText.setText(temp2);
        }

        // Each visibility is applied only when it differs from the default: divider VISIBLE, tip
        // text GONE, arrow VISIBLE; the layout resource must already hold those defaults.
        int temp3 = ta.getInt(2, View.VISIBLE);
        if (View.VISIBLE != temp3)
            divider.setVisibility(temp3);
        int temp4 = ta.getInt(3, View.GONE);
        if (View.GONE != temp4)
            tipText.setVisibility(temp4);
        int temp5 = ta.getInt(4, View.VISIBLE);
        if (View.VISIBLE != temp5)
            openImg.setVisibility(temp5);
        ta.recycle();
    }

    public TextView getTipText() {
        return tipText;
    }

    /**
     * Empty or null text is ignored, so this cannot clear the tip; use getTipText for that.
     */
    public void setTip(String text) {
        if (TextUtils.isEmpty(text) || tipText == null) {
            return;
        }
        tipText.setText(text);
    }

    /**
     * @param visibleState {@link View#VISIBLE}, {@link View#GONE}, {@link View#INVISIBLE}
     */
    public void setOpenImgVisibility(int visibleState) {
        if (openImg != null) {
            openImg.setVisibility(visibleState);
        }
    }
}

/*
 * Prompt dialog body built on DialogLayer: it inflates a layout with a title, content and two
 * buttons, and routes text and click handlers to them. Callers pass text through
 * applyTextAttribute keyed by a child view's id, so the id decides which view changes, and the
 * base class sees every call first. Title and content collapse when given empty text, while button
 * labels are set exactly as given.
 */
package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.DrawableUtils;

public class PromptDialogLayer extends DialogLayer {

    private TextView positiveView, negativeView, titleView, contentView;

    public PromptDialogLayer(Context context) {
        super(context);
        initView(context);
    }

    public PromptDialogLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_prompt_dialog, this);
        titleView = findViewById(R.id.tv_prompt_title);
        contentView = findViewById(R.id.tv_prompt_content);
        negativeView = findViewById(R.id.tv_prompt_negative);
        positiveView = findViewById(R.id.tv_prompt_positive);
        // Both buttons get the same pressed-state drawable and colors; only the last argument
        // differs, 0 for the negative button and 1 for the positive one.
        negativeView.setBackground(DrawableUtils.createStateDrawable(getContext(), 2.0F, Color.parseColor("#ffffff"),
                Color.parseColor("#E3E3E3"), 0));
        positiveView.setBackground(DrawableUtils.createStateDrawable(getContext(), 2.0F, Color.parseColor("#ffffff"),
                Color.parseColor("#E3E3E3"), 1));
    }

    @Override
    public void setPositiveBtnListener(OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }

    @Override
    public void setNegativeBtnListener(OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }

    /**
     * Adds nothing over DialogLayer; int attributes are handled by the base class alone.
     */
    @Override
    public void applyIntAttribute(int attrId, int color) {
        super.applyIntAttribute(attrId, color);

    }

    @Override
    public void applyTextAttribute(int attrId, String string) {
        // Runs before the id dispatch, so the base class handles the value whether or not this
        // layer recognises the id; unknown ids reach only the base.
        super.applyTextAttribute(attrId, string);
        if ( attrId == R.id.tv_prompt_positive ) {
            positiveView.setText(string);
        } else if ( attrId == R.id.tv_prompt_negative ) {
            negativeView.setText(string);
        } else if ( attrId == R.id.tv_prompt_title ){
            // Null or empty text hides the title with GONE so it takes no space; for example,
            // passing "" removes the title row, and a later non-empty value shows it again.
            if ( !TextUtils.isEmpty(string) ) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(string);
            } else {
                titleView.setVisibility(GONE);
            }
        } else if ( attrId == R.id.tv_prompt_content ){
            if ( !TextUtils.isEmpty(string) ) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(string);
            } else {
                contentView.setVisibility(GONE);
            }
        }
    }
}

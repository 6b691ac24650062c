/*
 * Two-button prompt built on DialogLayer, with a content line and two action text views styled
 * like PromptDialogLayer's buttons. The positive listener is bound to the constituency view and
 * the negative one to the connect view, and the prompt text is set directly through setPrompt.
 */
package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.DrawableUtils;

public class SelectionPromptLayer extends DialogLayer {

    private TextView contentView, constituencyView, connectView;

    public SelectionPromptLayer(Context context) {
        super(context);
        initView(context);
    }

    public SelectionPromptLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectionPromptLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_selection_prompt, this);
        contentView = findViewById(R.id.tv_prompt_content);
        constituencyView = findViewById(R.id.tv_consituency);
        connectView = findViewById(R.id.tv_action_connect);
        // Same pressed-state backgrounds as the prompt dialog; only the final argument, 0 or 1,
        // differs between the two actions.
        constituencyView.setBackground(DrawableUtils.createStateDrawable(getContext(), 2.0F, Color.parseColor("#ffffff"),
                Color.parseColor("#E3E3E3"), 0));
        connectView.setBackground(DrawableUtils.createStateDrawable(getContext(), 2.0F, Color.parseColor("#ffffff"),
                Color.parseColor("#E3E3E3"), 1));
    }

    /**
     * A new listener replaces any previous one on the view.
     */
    @Override
    public void setPositiveBtnListener(OnClickListener listener) {
        constituencyView.setOnClickListener(listener);
    }

    @Override
    public void setNegativeBtnListener(OnClickListener listener) {
        connectView.setOnClickListener(listener);
    }

    /**
     * Sets the text as given, with no hiding on empty input, unlike the content handling in
     * PromptDialogLayer.
     */
    public void setPrompt(String content) {
        contentView.setText(content);
    }
}

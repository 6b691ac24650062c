package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of a LayerDialog with a positive and a negative button. Texts and colours of its
 * views are given by view id (setText / applyTextAttribute, applyIntAttribute).
 */
public abstract class DialogLayer extends LinearLayout {

    public DialogLayer(Context context) {
        super(context);
        // Every constructor sets vertical, so the content stacks however the layer is made.
        setOrientation(VERTICAL);
    }

    public DialogLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DialogLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public abstract void setPositiveBtnListener(OnClickListener listener);

    public abstract void setNegativeBtnListener(OnClickListener listener);

    public void setText(int viewId, String text) {
        // The same as applyTextAttribute.
        applyTextAttribute(viewId, text);
    }

    /** Sets the text of the TextView of that id. */
    public void applyTextAttribute(int attrId, String string) {
        View view = findViewById(attrId);
        // A missing id, or a view that is not a TextView, is ignored without error. Buttons count
        // as TextViews.
        if (view instanceof TextView) {
            ((TextView) view).setText(string);
        }
    }

    /** Sets the text colour of the TextView of that id. */
    public void applyIntAttribute(int attrId, int color) {
        View view = findViewById(attrId);
        // The same rule as for text: only TextViews and their subclasses take the colour.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }
}

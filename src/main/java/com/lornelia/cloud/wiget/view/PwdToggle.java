/*
 * Compound view that inflates an EditText and an eye ImageView into itself. The eye's selected
 * flag is its only state: selected means the password is shown in plain text. Each click flips the
 * flag and swaps the field's transformation method to match.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.cloud.R;

/**
 * A password field with an eye button that shows or hides what was typed.
 */
public class PwdToggle extends LinearLayout implements View.OnClickListener {

    private final EditText input;
    private final ImageView toggle;

    public PwdToggle(Context context) {
        this(context, null);
    }

    public PwdToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's children directly under this LinearLayout, and it
        // must run before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.view_pwd_toggle, this, true);
        input = (EditText) findViewById(R.id.pwd_toggle_input);
        toggle = (ImageView) findViewById(R.id.pwd_toggle_eye);
        toggle.setOnClickListener(this);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setToggleBackground(int drawableRes) {
        toggle.setBackgroundResource(drawableRes);
    }

    public String getInputPsw() {
        return input.getText().toString();
    }

    @Override
    public void onClick(View v) {
        toggle.setSelected(!toggle.isSelected());
        input.setTransformationMethod(toggle.isSelected()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character once the text is redisplayed: at 8 for an
        // 8-character password.
        input.setSelection(input.length());
    }
}

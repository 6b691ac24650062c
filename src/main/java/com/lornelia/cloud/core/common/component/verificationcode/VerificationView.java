/*
 * An EditText that its constructor limits to numbers and five characters, with centred text. A
 * TextWatcher runs after each edit and reports to one listener: the whole current text, or a clear
 * event when the text becomes empty. clearCode passes through the same watcher.
 */
package com.lornelia.cloud.core.common.component.verificationcode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * The SMS code field: digits only, five at most. Reports the code as it is typed, and when it is
 * cleared.
 */
public class VerificationView extends EditText {

    public interface OnVerificationListener {
        void onCodeChanged(String code);

        void onCodeCleared();
    }

    private OnVerificationListener listener;

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input, typed or pasted, is cut to five characters by the filter before the
        // watcher sees it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        setGravity(Gravity.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not replayed when one is attached later.
                if (listener == null) {
                    return;
                }
                // Deleting the last digit gives length 0, so the listener gets onCodeCleared, not
                // onCodeChanged with an empty string.
                if (s.length() == 0) {
                    listener.onCodeCleared();
                } else {
                    listener.onCodeChanged(s.toString());
                }
            }
        });
    }

    public void setOnVerificationListener(OnVerificationListener listener) {
        this.listener = listener;
    }

    /**
     * Emptying the text fires afterTextChanged with length 0, so a listener that is set receives
     * onCodeCleared.
     */
    public void clearCode() {
        setText("");
    }
}

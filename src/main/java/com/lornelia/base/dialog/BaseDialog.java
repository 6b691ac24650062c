/*
 * Dialog with a fixed style by default or a theme the caller gives, whose window is stretched to
 * fill the screen in both directions once it is created.
 */
package com.lornelia.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;

import com.lornelia.gamestream.core.R;

/**
 * A full-screen dialog with no title and a transparent background, for guides over the stream.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.dl_style_base_dialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Without this the window takes its size from the theme; MATCH_PARENT here makes it
            // cover the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}

/*
 * Shows a full-screen keyboard usage image in a styled plain Dialog; tapping the image dismisses
 * it. The show method resizes the window to match the parent after the window is shown. Any
 * exception thrown while showing or resizing is logged rather than passed to the caller. Nothing
 * is stored, so this guide can be shown again.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;

/**
 * 键盘使用说明
 */
public class KeyboardGuideDialog extends Dialog {

    private ImageView keyboardImage;

    public KeyboardGuideDialog(@NonNull Context context) {
        super(context, R.style.dl_style_game_stream_guide_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_keyboard_guide);
        keyboardImage = (ImageView) findViewById(R.id.iv_keyboard_guide);
        keyboardImage.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Attributes are changed after super.show so they apply to the created window; if showing
     * fails, the caller gets no error, only a log line.
     */
    @Override
    public void show() {

        try {
            super.show();
            if (getWindow() != null) {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Zero decor padding lets the content reach the window edges.
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(wl);
            }
        } catch (Exception e) {
            GSLog.info("KeyboardGuideDialog e: " + e.getMessage());
        }
    }
}

/*
 * Shows the three-finger keyboard tip from its layout. Tapping the tip view notifies the listener,
 * stores the seen flag shared with ControlPanelShowTextKeyboardGuideDialog, and dismisses. It sets
 * no cancelable flag, position or bitmap cleanup.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;

/**
 *  控制面板  三指唤出键盘说明
 */
public class ShowTextKeyboardGuideDialog extends BaseDialog {

    private ShowTextKeyboardTipListener listener;

    public ShowTextKeyboardGuideDialog(@NonNull Context context, ShowTextKeyboardTipListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_show_text_keyboard);

        View tipView = findViewById(R.id.dl_guide_show_text_keyboard_zswk);
        // The listener runs before the flag is saved and the dialog closes.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v);
                }
                SPController.getInstance().setBooleanValue("key_guide_show_text_keyboard_view", true);
                dismiss();
            }
        });
    }

    public interface ShowTextKeyboardTipListener {
        void onClicked(View v);
    }
}

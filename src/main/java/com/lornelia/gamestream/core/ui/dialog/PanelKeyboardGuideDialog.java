/*
 * Places a panel keyboard image and a tip image at a caller-supplied screen point once the panel
 * image has been laid out. Tapping the tip notifies the listener, stores the seen flag and
 * dismisses. Unlike the control-panel guides, it does not call setCancelable, so cancel behaviour
 * stays as BaseDialog leaves it. It overrides no dismiss, so no bitmaps are recycled here.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;

/**
 * 虚拟键盘
 */
public class PanelKeyboardGuideDialog extends BaseDialog {

    private PanelKeyboardListener listener;
    private ImageView panelKeyboardImage;
    private ImageView tipImage;
    /**
     * Screen point as x then y; it needs at least two entries, and they are read in the posted
     * runnable.
     */
    private int[] location;

    public PanelKeyboardGuideDialog(@NonNull Context context, int[] location, PanelKeyboardListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_panel_keyboard_zswk);
        panelKeyboardImage = (ImageView) findViewById(R.id.dl_guide_panel_keyboard_zwsk);
        tipImage = (ImageView) findViewById(R.id.dl_guide_panel_keyboard_tip_zwsk);

        panelKeyboardImage.post(new Runnable() {
            @Override
            public void run() {
                int initialX = location[0];
                int initialY = location[1];
                // Panel is shifted right of x by the py38 dimension; y is used as given.
                panelKeyboardImage.setX(initialX + panelKeyboardImage.getResources().getDimension(R.dimen.py38));
                panelKeyboardImage.setY(initialY);
                // Tip sits right of x by the panel's laid-out width plus the px50 dimension, and
                // is raised by px40; the width is non-zero here because this runs after layout.
                tipImage.setX(initialX + panelKeyboardImage.getWidth() + panelKeyboardImage.getResources().getDimension(R.dimen.px50));
                tipImage.setY(initialY - panelKeyboardImage.getResources().getDimension(R.dimen.px40));
            }
        });

        // A plain click listener, so repeated quick taps are not filtered here as they are in the
        // control-panel guides.
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanelKeyboardClicked(v);
                }
                // Written after the listener runs; it is the same key as in
                // ControlPanelVirtualKeyboardGuideDialog.
                SPController.getInstance().setBooleanValue("key_guide_virtual_keyboard_view", true);
                dismiss();
            }
        });
    }

    public interface PanelKeyboardListener {
        void onPanelKeyboardClicked(View v);
    }
}

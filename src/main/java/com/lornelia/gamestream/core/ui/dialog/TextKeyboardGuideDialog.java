/*
 * Places a text-keyboard highlight and a tip image at a caller-supplied screen point, sizing the
 * highlight from a caller width once it has been posted. The highlight's height is set to 0.14 of
 * its computed width. Tapping the tip notifies the listener, stores the seen flag and dismisses.
 * There is no setCancelable call and no bitmap recycling.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;

/**
 *  控制面板  文字键盘 说明
 */
public class TextKeyboardGuideDialog extends BaseDialog {

    private ImageView textKeyboardImage;
    private ImageView tipImage;
    private TextKeyboardTipListener listener;

    private int[] location;
    /**
     * Width in pixels from which the highlight's size is computed.
     */
    private int width;

    public TextKeyboardGuideDialog(@NonNull Context context, int[] location, int width, TextKeyboardTipListener listener) {
        super(context);
        this.location = location;
        this.width = width;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_text_keyboard_zswk);
        textKeyboardImage = (ImageView) findViewById(R.id.dl_guide_text_keyboard);
        tipImage = (ImageView) findViewById(R.id.dl_guide_text_keyboard_tip);

        textKeyboardImage.post(new Runnable() {
            @Override
            public void run() {
                int initialX = location[0];
                int initialY = location[1];

                // Offsets up and left by the py5 dimension, as ControlPanelTextKeyboardGuideDialog
                // does.
                textKeyboardImage.setX(initialX - textKeyboardImage.getResources().getDimension(R.dimen.py5));
                textKeyboardImage.setY(initialY - textKeyboardImage.getResources().getDimension(R.dimen.py5));

                ViewGroup.LayoutParams layoutParams = textKeyboardImage.getLayoutParams();
                // With px10 at 10 px and a width of 400, this gives 10 + 390 / 2 = 205.
                layoutParams.width = (int) (textKeyboardImage.getResources().getDimension(R.dimen.px10) +
                        (width - textKeyboardImage.getResources().getDimension(R.dimen.px10)) / 2);
                // Fixed aspect: a width of 205 gives 28.7, cast to 28.
                layoutParams.height = (int) (0.14 * layoutParams.width);

                textKeyboardImage.setLayoutParams(layoutParams);
                // The tip starts at 65% of the width past x: 205 * 0.65 = 133.25.
                tipImage.setX((float) (initialX + (layoutParams.width * 0.65)));
                // Lowered by the px20 dimension from y, independent of the highlight's height.
                tipImage.setY(initialY + textKeyboardImage.getResources().getDimension(R.dimen.px20));
            }
        });

        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v);
                }
                // Same key as ControlPanelTextKeyboardGuideDialog.
                SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
                dismiss();
            }
        });
    }

    public interface TextKeyboardTipListener {
        void onClicked(View v);
    }

}

/*
 * Shows a non-cancelable guide that places a screen-keyboard image and a next-step layout at a
 * caller-supplied screen point. After the image posts, it is moved right of that point, and the
 * next-step layout is placed relative to the image's measured size. Tapping the image stores the
 * seen flag, notifies the listener and dismisses. Dismiss recycles the bitmaps of all four guide
 * images.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

/**
 * 虚拟展示键盘
 */

public class ControlPanelVirtualKeyboardGuideDialog extends BaseDialog {

    private ImageView screenKeyboardImage;
    private ImageView rightFingerImage;
    private ImageView wordKeyboardImage;
    private ImageView gameKeyboardImage;
    private LinearLayout nextStepLayout;

    private VirtualKeyboardListener listener;
    /**
     * Screen point as x then y; it needs at least two entries, and they are read in the posted
     * runnable.
     */
    private int[] location;

    public ControlPanelVirtualKeyboardGuideDialog(@NonNull Context context, int[] location, VirtualKeyboardListener listener) {
        super(context);
        this.listener = listener;
        this.location = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_control_panel_virtual_keyboard);
        setCancelable(false);

        screenKeyboardImage = (ImageView) findViewById(R.id.iv_guide_screen_keyboard);
        rightFingerImage = (ImageView) findViewById(R.id.iv_guide_finger_right_virtual);
        wordKeyboardImage = (ImageView) findViewById(R.id.iv_guide_word_keyboard);
        gameKeyboardImage = (ImageView) findViewById(R.id.iv_guide_game_keyboard);
        nextStepLayout = (LinearLayout) findViewById(R.id.ll_next_step);

        screenKeyboardImage.post(new Runnable() {
            @Override
            public void run() {
                int initialX = location[0];
                int initialY = location[1];
                // Shifted right by the py29 dimension; y is used as given.
                screenKeyboardImage.setX(initialX + screenKeyboardImage.getResources().getDimension(R.dimen.py29));
                screenKeyboardImage.setY(initialY);
                // Integer math: a measured width of 300 places the layout 200 px right of x. It
                // measures from x, not from the shifted image.
                nextStepLayout.setX(initialX + screenKeyboardImage.getMeasuredWidth() * 2 / 3);

                // Centres vertically on the image, then lifts by the py10 dimension.
                nextStepLayout.setY(initialY + screenKeyboardImage.getMeasuredHeight() / 2 -
                        screenKeyboardImage.getResources().getDimension(R.dimen.py10));
            }
        });

        screenKeyboardImage.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Marks this guide as seen; PanelKeyboardGuideDialog writes the same key.
                SPController.getInstance().setBooleanValue("key_guide_virtual_keyboard_view", true);
                if (listener != null) {
                    listener.onClickedGuideVirtualKeyboardClicked();
                }
                dismiss();
            }
        });
    }

    @Override public void dismiss() {
        super.dismiss();
        // Recycles each image's bitmap once the dialog is gone.
        ImageViewUtils.recycleImageViewBitMap(screenKeyboardImage);
        ImageViewUtils.recycleImageViewBitMap(rightFingerImage);
        ImageViewUtils.recycleImageViewBitMap(wordKeyboardImage);
        ImageViewUtils.recycleImageViewBitMap(gameKeyboardImage);
    }

    /**
     * Called once, when the screen-keyboard image is tapped.
     */
    public interface VirtualKeyboardListener {
        void onClickedGuideVirtualKeyboardClicked();
    }
}

/*
 * Shows a non-cancelable guide that places a keyboard highlight image and a next-step layout at a
 * screen point the caller supplies. After the root layout posts, the highlight is offset, widened
 * from the caller's keyboard width, and the next-step layout is placed relative to it. Tapping the
 * highlight stores the seen flag, notifies the listener and dismisses. Dismiss recycles the
 * bitmaps of the highlight and finger images.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

/**
 * 文字键盘引导
 */

public class ControlPanelTextKeyboardGuideDialog extends BaseDialog {

    private FrameLayout transBgLayout;
    private ImageView textKeyboardImage;
    private ImageView rightFingerImage;
    private LinearLayout nextStepLayout;

    private TextKeyboardListener listener;
    /**
     * Screen point as x then y; it needs at least two entries and is read only when the posted
     * layout runnable runs.
     */
    private int[] location;
    /**
     * Width in pixels that the highlight's width is derived from.
     */
    private int keyboardWidth;

    public ControlPanelTextKeyboardGuideDialog(@NonNull Context context, int[] location, int keyboardWidth, TextKeyboardListener listener) {
        super(context);
        this.listener = listener;
        this.keyboardWidth = keyboardWidth;
        this.location = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_control_panel_text_keyboard);
        setCancelable(false);

        transBgLayout = (FrameLayout) findViewById(R.id.fl_guide_trans_bg);
        textKeyboardImage = (ImageView) findViewById(R.id.iv_guide_text_keyboard);
        rightFingerImage = (ImageView) findViewById(R.id.iv_guide_finger_right_textkeyboard);
        nextStepLayout = (LinearLayout) findViewById(R.id.ll_next_step);

        transBgLayout.post(new Runnable() {
            @Override
            public void run() {
                int initialX = location[0];
                int initialY = location[1];

                // Offsets the highlight up and left by the py5 dimension so it frames the target
                // point.
                textKeyboardImage.setX(initialX - transBgLayout.getResources().getDimension(R.dimen.py5));
                textKeyboardImage.setY(initialY - transBgLayout.getResources().getDimension(R.dimen.py5));

                ViewGroup.LayoutParams layoutParams = textKeyboardImage.getLayoutParams();
                // Width is px10 plus half of the remainder; for example, if px10 were 10 px and
                // keyboardWidth 400, the width is 10 + 390 / 2 = 205.
                layoutParams.width = (int) (textKeyboardImage.getResources().getDimension(R.dimen.px10) +
                        (keyboardWidth - textKeyboardImage.getResources().getDimension(R.dimen.px10)) / 2);
                textKeyboardImage.setLayoutParams(layoutParams);

                // Integer math multiplies first: a width of 205 gives 1025 / 6 = 170 px to the
                // right of x.
                nextStepLayout.setX(initialX + (layoutParams.width * 5 / 6));
                // Uses the measured height from before the width change, which is unaffected
                // because only the width was set.
                nextStepLayout.setY(initialY + textKeyboardImage.getMeasuredHeight() / 2 +
                        textKeyboardImage.getResources().getDimension(R.dimen.py10));
            }
        });

        textKeyboardImage.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Marks this guide as seen; TextKeyboardGuideDialog writes the same key.
                SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
                if (listener != null) {
                    listener.onClickedTextKeyboardClicked();
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ImageViewUtils.recycleImageViewBitMap(textKeyboardImage);
        ImageViewUtils.recycleImageViewBitMap(rightFingerImage);
    }

    /**
     * Called once, when the highlight is tapped, before dismissal.
     */
    public interface TextKeyboardListener {
        void onClickedTextKeyboardClicked();
    }
}

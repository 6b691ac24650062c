/*
 * Shows a non-cancelable guide overlay for the office keyboard, positioned from an anchor point
 * and a keyboard width passed in. A posted runnable places the keyboard image and the next-step
 * layout once the views exist. The know button stores a preference flag, notifies the listener if
 * one is set and then dismisses. dismiss hands both image views to ImageViewUtils.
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
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

public class OfficeKeyboardGuideDialog extends BaseDialog {
    private FrameLayout rootLayout;
    private ImageView officeKeyboardImage;
    private ImageView fingerImage;
    private TextView knowTextView;
    private LinearLayout nextStepLayout;
    private OfficeKeyboardListener listener;

    /**
     * Needs x at index 0 and y at index 1; read only when the posted runnable runs.
     */
    private int[] anchorPosition;
    private int keyboardWidth;

    public OfficeKeyboardGuideDialog(@NonNull Context context, int[] anchor, int keyboardWidth, OfficeKeyboardListener listener) {
        super(context);
        this.listener = listener;
        this.keyboardWidth = keyboardWidth;
        this.anchorPosition = anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_control_panel_show_office_keyboard);
        setCancelable(false);
        initView();
    }

    private void initView() {
        rootLayout = findViewById(R.id.fl_guide_trans_bg);
        officeKeyboardImage = findViewById(R.id.iv_guide_office_keyboard);
        fingerImage = findViewById(R.id.iv_guide_finger_right_office);
        knowTextView = findViewById(R.id.iv_guide_office_keyboard_know);
        nextStepLayout = findViewById(R.id.ll_next_step);
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int x = anchorPosition[0];
                int y = anchorPosition[1];
                // keyboardWidth/2 is integer division, so an odd width drops half a pixel; the
                // image starts half a keyboard width right of the anchor x.
                officeKeyboardImage.setX(x+keyboardWidth/2);
                officeKeyboardImage.setY(y-rootLayout.getResources().getDimension(R.dimen.py5));
                ViewGroup.LayoutParams layoutParams = officeKeyboardImage.getLayoutParams();
                layoutParams.width = (int)((keyboardWidth-officeKeyboardImage.getResources().getDimension(R.dimen.px10))/2+ officeKeyboardImage.getResources().getDimension(R.dimen.px10));
                officeKeyboardImage.setLayoutParams(layoutParams);
                // width*1/3 multiplies before dividing in int; e.g. anchor x 100, keyboardWidth
                // 200 and px10 at 10 px give an image width of 105, then 105*1/3 = 35, so the
                // layout sits at 100 + (200 - 35) = 265.
                nextStepLayout.setX((float) (x+(keyboardWidth-layoutParams.width*1/3)));
                // getMeasuredHeight still reflects the last measure pass, since setLayoutParams
                // above only requests a new layout.
                nextStepLayout.setY(y+officeKeyboardImage.getMeasuredHeight()/2+officeKeyboardImage.getResources().getDimension(R.dimen.py10));
            }
        });
        knowTextView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The flag is written before the listener runs, so it is saved even if the
                // callback throws.
                SPController.getInstance().setBooleanValue("key_guide_office_keyboard_view", true);
                if (listener != null) {
                    listener.onClickedOfficeKeyboardClicked();
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ImageViewUtils.recycleImageViewBitMap(officeKeyboardImage);
        ImageViewUtils.recycleImageViewBitMap(fingerImage);
    }

    public interface OfficeKeyboardListener {
        void onClickedOfficeKeyboardClicked();
    }
}

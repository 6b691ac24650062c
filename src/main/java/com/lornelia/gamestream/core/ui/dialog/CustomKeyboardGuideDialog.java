/*
 * Shows a non-cancelable guide overlay for the custom keyboard, placed from the anchor point,
 * keyboard width and icon bounds given to the constructor. After onCreate inflates the layout,
 * initView looks up the views, queues the positioning work and wires the know button. That button
 * stores a preference flag, notifies the listener if one is set and dismisses. dismiss then hands
 * the three image views to ImageViewUtils.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

public class CustomKeyboardGuideDialog extends BaseDialog {
    private CustomKeyboardListener listener;
    private RelativeLayout rootLayout;
    private View firstStepView;
    private View secondStepView;
    private ImageView keyboardImage;
    private ImageView firstIconImage;
    private ImageView secondIconImage;
    private TextView knowTextView;
    private LinearLayout guideUseLayout;

    /**
     * Index 0 is x and index 1 is y; the posted runnable reads both.
     */
    private int[] anchorPosition;
    private int keyboardWidth;
    /**
     * x and y of the icon to frame; iconSize below holds its width and height, read the same way
     * by index.
     */
    private int[] iconPosition;
    private int[] iconSize;

    public CustomKeyboardGuideDialog(@NonNull Context context, int[] anchor, int keyboardWidth, int[] position, int[] iconSize, CustomKeyboardListener listener) {
        super(context);
        this.listener = listener;
        this.keyboardWidth = keyboardWidth;
        this.anchorPosition = anchor;
        this.iconPosition = position;
        this.iconSize = iconSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_game_keyboard);
        setCancelable(false);
        initView();
    }

    private void initView() {
        rootLayout = findViewById(R.id.fl_guide_trans_bg_game);
        firstStepView = findViewById(R.id.dl_guide_dnf_first_step);
        secondStepView = findViewById(R.id.dl_guide_dnf_second_step);
        keyboardImage = findViewById(R.id.iv_guide_dnf_keyboard);
        firstIconImage = findViewById(R.id.iv_guide_dnf_firs_icon);
        secondIconImage = findViewById(R.id.iv_guide_dnf_second_icon);
        knowTextView = findViewById(R.id.tv_guide_dnf_keyboard_know);
        guideUseLayout = findViewById(R.id.ll_guide_use);
        // Queued with post so it runs later on the UI thread, after the views from setContentView
        // are attached.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int x = anchorPosition[0];
                int y = anchorPosition[1];
                firstStepView.setX(x-rootLayout.getResources().getDimension(R.dimen.py5));
                firstStepView.setY(y+rootLayout.getResources().getDimension(R.dimen.px65));
                ViewGroup.LayoutParams keyboardParams = keyboardImage.getLayoutParams();
                // Half of (keyboardWidth minus px10) plus px10, truncated to int; e.g.
                // keyboardWidth 300 with px10 at 10 px gives 145 + 10 = 155.
                keyboardParams.width = (int) ((keyboardWidth-keyboardImage.getResources().getDimension(R.dimen.px10))/2+ keyboardImage.getResources().getDimension(R.dimen.px10));
                keyboardImage.setLayoutParams(keyboardParams);

                // The frame is moved up and left by py6 and grown by py13 per axis so it surrounds
                // the icon; e.g. an 80x80 icon at (300, 400) with py6 at 6 px and py13 at 13 px
                // gives a 93x93 frame at (294, 394).
                guideUseLayout.setX(iconPosition[0]-guideUseLayout.getResources().getDimension(R.dimen.py6));
                guideUseLayout.setY(iconPosition[1]-guideUseLayout.getResources().getDimension(R.dimen.py6));
                ViewGroup.LayoutParams iconParams = guideUseLayout.getLayoutParams();
                iconParams.width = iconSize[0]+guideUseLayout.getResources().getDimensionPixelOffset(R.dimen.py13);
                iconParams.height = iconSize[1]+guideUseLayout.getResources().getDimensionPixelOffset(R.dimen.py13);
                guideUseLayout.setLayoutParams(iconParams);

                // The cast requires secondStepView's parent to be a RelativeLayout; the rules pin
                // it to the bottom-right corner, px146 above the bottom edge.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondStepView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, 0, secondStepView.getResources().getDimensionPixelOffset(R.dimen.px146));
                secondStepView.setLayoutParams(layoutParams);
            }
        });
        knowTextView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The flag is stored before the listener runs, so it persists even if the callback
                // throws.
                SPController.getInstance().setBooleanValue("keu_guide_game_keyboard_view", true);
                if (listener != null) {
                    listener.onClickedCustomKeyboardClicked();
                }
                dismiss();
            }
        });
    }

    /**
     * The window closes before the image views go to ImageViewUtils; this runs on every dismissal,
     * not only through the know button.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ImageViewUtils.recycleImageViewBitMap(keyboardImage);
        ImageViewUtils.recycleImageViewBitMap(firstIconImage);
        ImageViewUtils.recycleImageViewBitMap(secondIconImage);
    }

    public interface CustomKeyboardListener{
        void onClickedCustomKeyboardClicked();
    }
}

/*
 * Shows a guide for the official keyboard, placing a keyboard image and a tip image relative to an
 * anchor point and width once the views exist. It does not change cancelability or override
 * dismiss. The finish button notifies the listener if one is set, stores the
 * key_guide_office_keyboard_view flag and then dismisses.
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

public class OfficialKeyboardGuideDialog extends BaseDialog {
    private ImageView officialKeyboardImage;
    private ImageView tipImage;
    private OfficialKeyboardClickListener listener;
    private int anchorWidth;
    private int[] anchorPosition;


    public OfficialKeyboardGuideDialog(@NonNull Context context, int[] anchor, int anchorWidth, OfficialKeyboardClickListener listener) {
        super(context);
        this.anchorPosition = anchor;
        this.anchorWidth = anchorWidth;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_show_offical_keyboard);
        initView();
    }

    private void initView() {
        officialKeyboardImage = findViewById(R.id.dl_guide_offical_keyboard);
        tipImage = findViewById(R.id.dl_guide_offical_keyboard_tip);
        officialKeyboardImage.post(new Runnable() {
            @Override
            public void run() {
                int x = anchorPosition[0];
                int y = anchorPosition[1];
                officialKeyboardImage.setX(anchorWidth/2+x);
                officialKeyboardImage.setY(y-officialKeyboardImage.getResources().getDimension(R.dimen.py5));
                ViewGroup.LayoutParams layoutParams = officialKeyboardImage.getLayoutParams();
                // For example, anchorWidth 400 with px10 at 10 px gives (390/2) + 10 = 205, and
                // the height below becomes (int)(205 * 0.14) = 28, keeping a fixed aspect ratio.
                layoutParams.width = (int) ((anchorWidth-officialKeyboardImage.getResources().getDimension(R.dimen.px10))/2+officialKeyboardImage.getResources().getDimension(R.dimen.px10));
                layoutParams.height = (int) (layoutParams.width * 0.14);
                officialKeyboardImage.setLayoutParams(layoutParams);

                // The tip sits px530 left of the anchor's half-width point and py20 below the
                // anchor y.
                tipImage.setX(x+anchorWidth/2-tipImage.getResources().getDimension(R.dimen.px530));
                tipImage.setY(y+tipImage.getResources().getDimension(R.dimen.py20));
            }
        });
        findViewById(R.id.dl_guide_offical_keyboard_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flag is saved, so a throwing listener leaves the
                // flag unset and the dialog open; the preference key is the same one
                // OfficeKeyboardGuideDialog writes.
                if (listener != null) {
                    listener.onClicked(v);
                }
                SPController.getInstance().setBooleanValue("key_guide_office_keyboard_view", true);
                dismiss();
            }
        });
    }

    public interface OfficialKeyboardClickListener {
        void onClicked(View v);
    }
}

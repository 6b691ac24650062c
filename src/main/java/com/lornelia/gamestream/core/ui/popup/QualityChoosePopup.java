/*
 * Shows a popup of four quality radio buttons that map to grades 0 to 3. Each time it is shown it
 * is first synced to SPController's stored bitrate grade. Checking a button stores that grade with
 * setQuality, passes SPController's resulting bitrate to the listener and closes the popup.
 */
package com.lornelia.gamestream.core.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lornelia.base.db.SPController;
import com.lornelia.base.popup.BasePopupWindow;
import com.lornelia.gamestream.core.R;

public class QualityChoosePopup extends BasePopupWindow implements CompoundButton.OnCheckedChangeListener {
    private OnQualityBitrateSelectedListener listener;
    private RadioButton lowQualityBtn;
    private RadioButton normalQualityBtn;
    private RadioButton highQualityBtn;
    private RadioButton ultraClearQualityBtn;

    public QualityChoosePopup(Context context) {
        super();
        // The layout is inflated with no parent because a popup window has no container view to
        // attach it to.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dl_popupwindow_choose_quality, null);
        setContentView(rootView);
        findViews(rootView);
        initPopup();
        setAnimationStyle(R.style.dl_popwin_anim_style);
    }

    private void findViews(View rootView) {
        lowQualityBtn = (RadioButton) rootView.findViewById(R.id.rbtn_low_quality);
        normalQualityBtn = (RadioButton) rootView.findViewById(R.id.rbtn_normal_quality);
        highQualityBtn = (RadioButton) rootView.findViewById(R.id.rbtn_high_quality);
        ultraClearQualityBtn = (RadioButton) rootView.findViewById(R.id.rbtn_ultra_clear_quality);
    }

    private void initPopup() {
        lowQualityBtn.setOnCheckedChangeListener(this);
        normalQualityBtn.setOnCheckedChangeListener(this);
        highQualityBtn.setOnCheckedChangeListener(this);
        ultraClearQualityBtn.setOnCheckedChangeListener(this);

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener is still null at this point, so the change this check triggers re-stores
        // the saved grade and skips the listener call.
        checkCurrentBitrate();
    }

    private void checkCurrentBitrate() {

        // A grade outside 0 to 3 checks no button.
        int bitrateLevel = SPController.getInstance().getBitrateGrade();
        switch (bitrateLevel) {
            case 0:
                lowQualityBtn.setChecked(true);
                break;
            case 1:
                normalQualityBtn.setChecked(true);
                break;
            case 2:
                highQualityBtn.setChecked(true);
                break;
            case 3:
                ultraClearQualityBtn.setChecked(true);
                break;
        }
    }
    
    public void showPopup(View showLocalView) {
        // The stored grade may have changed since construction; setChecked on a button that is
        // already checked fires no change, so only a changed grade reaches the listener here.
        checkCurrentBitrate();
        showOnAnchor(showLocalView, 1, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // A button id not listed below falls back to grade 1.
            int qualityValue = 1;
            if (compoundButton.getId() == R.id.rbtn_low_quality) {
                qualityValue = 0;
            } else if (compoundButton.getId() == R.id.rbtn_normal_quality) {
                qualityValue = 1;
            } else if (compoundButton.getId() == R.id.rbtn_high_quality) {
                qualityValue = 2;
            } else if (compoundButton.getId() == R.id.rbtn_ultra_clear_quality) {
                qualityValue = 3;
            }
            SPController.getInstance().setQuality(qualityValue);
            if (listener != null) {
                // The listener gets the bitrate read after setQuality; for example, picking high
                // stores 2 and then passes whatever getBitrate now returns.
                listener.selQualityBitrateValue(SPController.getInstance().getBitrate());
            }
            // The popup closes on any new selection, including one made by the sync in showPopup.
            dismiss();
        }

    }

    public void setOnSelQualityBitrateListener(OnQualityBitrateSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnQualityBitrateSelectedListener {
        void selQualityBitrateValue(int bitrateValue);
    }
}

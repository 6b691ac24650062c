/*
 * Shows a dialog for picking a mouse speed on an eleven-step scale. The scale opens at the saved
 * index, which falls back to 5. The scale listener tracks the index as the user moves. OK saves
 * the index through SPController, notifies the caller's listener and then dismisses; cancel
 * dismisses without saving. The showing flag, set by show and resume and cleared by pause and
 * dismiss, keeps a second show call from opening it again.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.base.util.ShapeUtils;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.ScaleSelectionView;

import java.util.ArrayList;
import java.util.List;

public class MouseSpeedDialog extends FixedDialogFragment implements View.OnClickListener {
    private boolean showing = false;

    private TextView cancelButton;
    private TextView okButton;

    private ScaleSelectionView scaleSelectionView;
    /**
     * Used as the start position only when nothing has been stored under the key read in
     * initViews.
     */
    private int speedIndex = 5;//default  mouse speed

    private OnMouseSpeedSelectedListener speedSelectedListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.dl_dialog_mouse_speed, container);
        findViews(rootView);
        initViews();
        // Touches outside the dialog do not close it, so only the two buttons end it.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    private void findViews(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.tv_dialog_action_cancel);
        okButton = (TextView) rootView.findViewById(R.id.tv_dialog_action_ok);
        scaleSelectionView = (ScaleSelectionView) rootView.findViewById(R.id.scale_selection_view);

    }

    private void initViews() {
        okButton.setBackground(ShapeUtils.createDialogButtonBackground(getActivity(), 2, Color.parseColor("#ffffff"), Color.parseColor("#E3E3E3"), 1));
        cancelButton.setBackground(ShapeUtils.createDialogButtonBackground(getActivity(), 2, Color.parseColor("#ffffff"), Color.parseColor("#E3E3E3"), 0));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only tracks the index; nothing is stored until OK is pressed.
        scaleSelectionView.setOnScaleSelectionListener(new ScaleSelectionView.OnScaleSelectionListener() {
            @Override
            public void onSelected(int index, String scale) {
                speedIndex = index;
            }
        });


        // Builds eleven positions, indices 0 to 10, with labels only on the first and last and
        // empty text on the nine between.
        List<String> scales = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            if (i == 0) {
                scales.add("慢");
            } else if (i == 10) {
                scales.add("快");

            } else {
                scales.add("");
            }
        }
        // The stored index, or the current value 5 when none is stored, becomes both the field and
        // the scale's start position.
        speedIndex = SPController.getInstance().getIntValue("key_mouse_speed_index",speedIndex);
        scaleSelectionView.setData(scales,speedIndex);

    }

    /**
     * The listener is replaced only when the dialog is not already showing.
     */
    public void showMouseSpeedDialog(Activity activity, OnMouseSpeedSelectedListener listener) {
        if (!showing) {
            this.speedSelectedListener = listener;
            show(activity.getFragmentManager(), "MouseSpeedDialog");
            showing = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        showing = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }



    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_dialog_action_cancel){// cancel
            dismiss();
        }else if(view.getId() == R.id.tv_dialog_action_ok){
            // The speed is saved before the listener runs, so the listener can read the new value
            // from storage.
            SPController.getInstance().setMouseSpeed(speedIndex);
            if(speedSelectedListener != null){
                speedSelectedListener.onSelected();
            }
            dismiss();
        }

    }

    /**
     * The callback carries no value; a receiver has to read the saved speed itself.
     */
    public  interface OnMouseSpeedSelectedListener{
        void onSelected();
    }
}

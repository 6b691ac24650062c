/*
 * Wraps a BaseBottomDialog that lets the user pick a custom minute count with a scroll picker. The
 * views are bound only when the bottom dialog builds its layout. The result goes to
 * OnSelectTimeListener from the dismiss callback, so cancel, finish and any other close all report
 * through it. The cancel flag stays true unless Finish is pressed, and in that case the minutes
 * passed are the ones given to showSelectCHUTDialog.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.view.View;
import android.widget.TextView;

import com.lornelia.base.dialog.BaseBottomDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;

public class SelectCustomHungUpTimeDialog implements View.OnClickListener {

    private NumberScrollPickerView mNumberScrollPickerView;
    private TextView mTvCancel;
    private TextView mTvFinish;

    private BaseBottomDialog mDialog;

    private OnSelectTimeListener mListener;

    /**
     * Starts as the caller's value and is replaced by the picker's minute only when Finish is
     * pressed.
     */
    private int mSelectMinutes;
    /**是取消才有的标记
     * value（value,) 使用isCancel表示是否被取消了，value的值直接取mSelectMinutes就可以
     */
    private boolean mIsCancel = true;

    public SelectCustomHungUpTimeDialog() {
        mDialog = BaseBottomDialog.newInstance(R.layout.dl_dialog_select_hung_up_time_dialog);
        // The views exist only after the bottom dialog inflates its layout, so they are bound in
        // doInitView and not in the constructor.
        mDialog.setListener(new BaseBottomDialog.BottomDialogListener() {
            @Override
            public void doInitView(View view) {
                findViews(view);
                initViews();
            }
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onValue(mIsCancel, mSelectMinutes);
                }
            }
        });
    }

    /**
     * The flag is reset on every show so that a Finish from an earlier showing does not carry
     * over.
     */
    public void showSelectCHUTDialog(android.support.v4.app.FragmentManager fm, int selectMinutes, OnSelectTimeListener listener) {
        mListener = listener;
        mDialog.show(fm, "dialog");
        mSelectMinutes = selectMinutes;
        mIsCancel = true;
    }

    private void findViews(View rootView) {
        mTvCancel = (TextView) rootView.findViewById(R.id.tv_select_hung_up_time_cancel);
        mTvFinish = (TextView) rootView.findViewById(R.id.tv_select_hung_up_time_finish);

        mNumberScrollPickerView = (NumberScrollPickerView) rootView.findViewById(R.id.nspv_select_hung_up_time_dialog);
    }

    private void initViews() {
        mTvCancel.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_select_hung_up_time_cancel) {// cancel
            // Cancel leaves the flag true, and the listener receives the minutes originally passed
            // in.
            mDialog.dismiss();
        } else if (view.getId() == R.id.tv_select_hung_up_time_finish) {// finish
            // For example, a picker showing 25 makes the dismiss callback report (false, 25).
            mSelectMinutes = mNumberScrollPickerView.getMinute();
            mIsCancel = false;
            mDialog.dismiss();
        }
    }

    public interface OnSelectTimeListener {
        void onValue(boolean isCancel, int minutes);
    }
}

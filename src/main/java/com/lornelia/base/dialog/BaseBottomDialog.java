/*
 * Shows a layout chosen by resource id as a full-width dialog pinned to the bottom of the screen,
 * with entry and exit animations from DialogAnimUtils. newInstance puts the layout id into the
 * arguments, and onCreateView reads it back through initArguments before inflating. The back key
 * and presses on the decor view both go through dismiss. dismiss plays the exit animation, and
 * only after it ends does it close the fragment and notify the optional listener.
 */
package com.lornelia.base.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lornelia.base.util.DialogAnimUtils;

/****************************************
 * 功    能：自定义底部弹窗基类。
 ****************************************/

public class BaseBottomDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Lets only one exit animation start when back or a tap repeats during it; cleared again when
     * the animation ends.
     */
    private boolean dismissing; // 判断是否正在消失当中

    /**
     * Kept so dismiss can animate the inflated root; null until onCreateView has run.
     */
    private View contentView;

    private int layoutId;
    private BottomDialogListener listener;

    /**
     * Stores the id under the same bundle key that initArguments reads.
     */
    public static BaseBottomDialog newInstance(@LayoutRes int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt("", layoutId);

        BaseBottomDialog dialog = new BaseBottomDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Bottom gravity with MATCH_PARENT width spans the screen's bottom edge; the
            // transparent background leaves only the layout visible.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Any press reaching the decor view, not taken by the content, starts dismissal;
            // returning true consumes every event here.
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {//点在了空白的区域
                        dismiss();
                    }
                    return true;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Android requires window features before content is added, so this precedes inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);
        initArguments();

        contentView = inflater.inflate(layoutId, container, false);
        // 处理弹窗显示动画
        DialogAnimUtils.showAnim(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener must be set before the view is created, or doInitView is skipped.
        if (listener != null) {
            listener.doInitView(view);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Prevents adding the same fragment twice when show is called again.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    protected void initArguments() {
        if (getArguments() != null) {
            layoutId = getArguments().getInt("");
        }
    }

    @Override
    public void dismiss() {
        // 处理弹窗消失动画
        if (!dismissing) {
            dismissing = true;
            // super.dismiss runs only in the animation end callback, so onDismiss follows the
            // fragment's removal.
            DialogAnimUtils.dismissAnim(contentView, new DialogAnimUtils.DismissListener() {
                @Override
                public void onAnimEnd() {
                    dismissing = false;
                    BaseBottomDialog.super.dismiss();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    public void setListener(BottomDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back arrives as both down and up events, so dismiss is called twice; the dismissing flag
        // absorbs the second call. Other keys return false.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            dismiss();
        }
        return result;
    }

    public interface BottomDialogListener {
        void doInitView(View view);

        void onDismiss();
    }
}

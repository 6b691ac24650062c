/*
 * Lets a caller build a dialog without subclassing, by setting a layout id and a binding listener
 * on the instance; the base class then reads them through getLayoutResId and onBindView. Both must
 * be set before the fragment's onCreate, because the base reads the layout id there.
 */
package com.lornelia.cloud.wiget.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

/**
 * 通用dialog
 */
public class CommonDialog extends BaseDialogFragment {

    private OnViewCreatedListener listener;
    private int customLayoutResId;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    /**
     * 设置dialog布局
     */
    public CommonDialog setLayoutResId(@LayoutRes int layoutResId) {
        this.customLayoutResId = layoutResId;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the screen was recreated, the layout and listener are gone: close instead
        // of showing an empty dialog.
        if (savedInstanceState != null) {
            // Turning off showsDialog before dismiss keeps the restored fragment from building a
            // dialog window of its own.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    protected int getLayoutResId() {
        // Zero until setLayoutResId is called, in which case the base inflates nothing.
        return customLayoutResId;
    }

    /**
     * 设置view布局变量监听器
     */
    public CommonDialog setOnViewCreatedListener(OnViewCreatedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onBindView(DialogViewHolder holder, BaseDialogFragment dialog) {
        // Without a listener the inflated layout is shown exactly as it is in XML.
        if (listener != null) {
            listener.onViewCreated(holder, dialog);
        }
    }

    /**
     * 布局初始化又监听
     */
    public interface OnViewCreatedListener {
        void onViewCreated(DialogViewHolder holder, BaseDialogFragment dialog);
    }
}

/*
 * Base for the custom dialogs: it installs a full-size FrameLayout as the dialog's content view,
 * swaps a single content view into it, and sizes and centres the window from the width and height
 * given at construction. Subclasses usually pass null content, build their layer, and then call
 * setContent, which also applies the window size. show and dismiss are skipped while the owning
 * activity is finishing, and the listener setters reach the content only when it is a DialogLayer.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.AppUtils;
import com.lornelia.cloud.core.common.component.dialoglayer.DialogLayer;

/**
 * 自定义弹窗基类
 */
public class LayerDialog extends Dialog {

    // 默认边距
    private static final int DEFAULT_MARGIN = 3;
    private FrameLayout container;
    private Activity activity;
    /**
     * Either WRAP_CONTENT, MATCH_PARENT or a fixed size that applyWindowParams widens by
     * DEFAULT_MARGIN on each side.
     */
    private int width;
    private int height;

    private View contentView;

    public LayerDialog(@NonNull final Activity activity, View contentView, int width, int height) {
        this(activity,contentView,width,height,false);
    }


    /**
     * When wrapScreen is true the container is transparent; when it is false it uses the
     * dl_base_dialog_bg drawable.
     */
    public LayerDialog(@NonNull final Activity activity, View contentView, int width, int height,boolean wrapScreen) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        this.width = width;
        this.height = height;

        container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        if (wrapScreen) {
            container.setBackgroundColor(0x00000000);
        } else {
            container.setBackgroundResource(R.drawable.dl_base_dialog_bg);
        }

        // The container is installed first, so setContent only has to swap its children.
        setContentView(container);
        if (contentView != null) {
            setContent(contentView);
        }


    }


    @Override
    public void show() {
        // Nothing is shown from a finishing activity, and a dialog that is already visible is not
        // shown again.
        if (activity != null && !activity.isFinishing()) {
            if (!isShowing()) {
                super.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if (activity != null && !activity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * 直接设置弹窗的内容布局
     */
    public void setContent(View view) {
        setContentWithPadding(view, 0);
    }

    /**
     * 设置带padding的弹窗内容布局
     */
    public void setContentWithPadding(View view, int padding) {
        // Zero padding skips the conversion; any other value goes through AppUtils.dipToPx and is
        // applied to all four sides.
        int p = (padding == 0) ? 0 : AppUtils.dipToPx(
                view.getContext(), padding);
        contentView = view;
        // Only one content view is kept: a later call replaces the earlier one and becomes the
        // target of the listener setters.
        container.removeAllViews();
        container.setPadding(p, p, p, p);
        container.addView(
                view);
        // The window size is applied only here, so a dialog constructed with null content gets no
        // size until setContent is called.
        applyWindowParams();
    }

    /**
     * 设置弹窗大小
     */
    private void applyWindowParams() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if (width == ViewGroup.LayoutParams.WRAP_CONTENT
                    || width == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = width;
            } else {
                // Fixed sizes get DEFAULT_MARGIN added on both sides before conversion, so a width
                // of 200 becomes dipToPx(206).
                params.width = AppUtils.dipToPx(getContext(), width
                        + DEFAULT_MARGIN * 2);
            }
            if (height == ViewGroup.LayoutParams.WRAP_CONTENT
                    || height == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height = height;
            } else {
                params.height = AppUtils.dipToPx(getContext(), height
                        + DEFAULT_MARGIN * 2);
            }
            params.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(params);
        }
    }

    /**
     * 设置声明确定按钮的listener(如果没有确定按钮则不用调用此方法)
     */
    public LayerDialog setPositiveListener(final View.OnClickListener l) {
        // When there is no content, or the content is not a DialogLayer, the listener is not set;
        // returning this allows chaining.
        if (contentView != null && contentView instanceof DialogLayer) {
            ((DialogLayer) contentView).setPositiveBtnListener(l);
        }
        return this;
    }

    /**
     * 设置声明取消按钮的listener(如果没有取消按钮则不用调用此方法)
     */
    public LayerDialog setNegativeListener(final View.OnClickListener l) {
        if (contentView != null && contentView instanceof DialogLayer) {
            ((DialogLayer) contentView).setNegativeBtnListener(l);
        }
        return this;
    }


}

/*
 * Wraps a support DialogFragment so that subclasses supply only a layout id and a binding
 * callback, while size, dim, background, animation and cancel behaviour come from chained setters.
 * onCreate reads the layout id once, onCreateView inflates it and passes a DialogViewHolder to
 * onBindView, and onStart copies the stored window fields onto the dialog's Window. The setters
 * only store fields, so their values reach the window at the next onStart and not before.
 * DialogViewHolder caches child views by id so that repeated lookups in binding code search the
 * view tree only once.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.fennevia.util.Logger;

/**
 * 基于DialogFragment实现的dialog
 * 1. 重写了DialogFragment部分初始化逻辑
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Context context;

    // 控制window的属性，子类不需要处理
    private Drawable backgroundDrawable;
    /**
     * Amount of dimming behind the window, from 0 (none) to 1 (fully dark) per the FloatRange on
     * its setter; the default is half.
     */
    private float dimAmount = 0.5f;
    /**
     * Zero means unset: the width then becomes the screen width minus two side margins, and the
     * height becomes WRAP_CONTENT.
     */
    private int widthDp;
    private int heightDp;
    /**
     * Read only when widthDp is 0; an explicit width ignores it.
     */
    private int sideMarginDp = 20;
    /**
     * Feeds both setCancelable and setCanceledOnTouchOutside in applyWindowAttributes, so false
     * also stops the back key from cancelling.
     */
    private boolean cancelableOnTouchOutside = true;
    /**
     * Zero keeps the animations that come from the dialog style.
     */
    private int windowAnimations = 0;

    // 绑定view相关，子类需要处理
    private int layoutResId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: 无标题样式
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogFragment);
        // Read only here, so getLayoutResId must already return its final id when onCreate runs; a
        // later change is not seen by onCreateView.
        layoutResId = getLayoutResId();
    }

    /**
     * 绑定view的布局文件id
     */
    protected abstract int getLayoutResId();

    /**
     * 绑定view
     */
    protected abstract void onBindView(DialogViewHolder holder, BaseDialogFragment dialog);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // A zero or negative id skips both inflation and onBindView, and the null return leaves
        // the dialog without a content view.
        if (layoutResId > 0) {
            view = inflater.inflate(layoutResId, container, false);
            // A new holder, with an empty cache, is made for each inflated view.
            onBindView(DialogViewHolder.of(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so setter values stored since the previous start are applied at
        // this point.
        applyWindowAttributes();
    }

    /**
     * 设置Dialog的大小等属性
     */
    private void applyWindowAttributes() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = dimAmount;

            if (widthDp == 0) {
                // 没设置宽度 则会默认根据左右间距来计算
                layoutParams.width = getScreenWidth(getContext()) - 2 * dpToPx(getContext(), sideMarginDp);
            } else {
                layoutParams.width = dpToPx(getContext(), widthDp);
            }

            if (heightDp == 0) {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = dpToPx(getContext(), heightDp);
            }

            if (backgroundDrawable != null) {
                window.setBackgroundDrawable(backgroundDrawable);
            }

            if (windowAnimations != 0) {
                window.setWindowAnimations(windowAnimations);
            }

            // Writes the edited params back so that the new width, height and dim are applied to
            // the window.
            window.setAttributes(layoutParams);
        }

        // Applied even when the window is null, because these calls act on the fragment and on the
        // dialog rather than on the window.
        setCancelable(cancelableOnTouchOutside);
        getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    public BaseDialogFragment setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    public BaseDialogFragment setDimAmount(@FloatRange(from = 0.0, to = 1.0) float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * 设置左右间距
     */
    public BaseDialogFragment setSideMarginDp(int sideMarginDp) {
        this.sideMarginDp = sideMarginDp;
        return this;
    }

    /**
     * 设置Dialog宽高
     */
    public BaseDialogFragment setSizeDp(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        return this;
    }

    public BaseDialogFragment setWindowAnimations(@StyleRes int windowAnimations) {
        this.windowAnimations = windowAnimations;
        return this;
    }

    /**
     * 设置点击到dialog外部能否取消
     */
    public BaseDialogFragment setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        return this;
    }

    public BaseDialogFragment showDialog(android.support.v4.app.FragmentManager manager) {
        try {
            // The current-millisecond tag gives each show its own tag. Any exception from show,
            // such as the IllegalStateException that follows a commit after state is saved, is
            // logged and swallowed, and this is returned either way.
            show(manager, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Logger.log("[BaseDialogFragment]", e.getMessage());
        }
        return this;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: at density 2.75, 15 dp gives 41.25 + 0.5 = 41.75, which
        // truncates to 41.
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    public static class DialogViewHolder {

        private View rootView;
        /**
         * Maps view id to the view that was found, so that later findView calls skip findViewById.
         */
        private SparseArray<View> viewCache;

        private DialogViewHolder(View rootView) {
            this.rootView = rootView;
            viewCache = new SparseArray<>();
        }

        /**
         * 获取DialogViewHolder对象
         */
        public static DialogViewHolder of(View rootView) {
            return new DialogViewHolder(rootView);
        }

        /**
         * 获取布局内部控件
         */
        public <T extends View> T findView(@IdRes int id) {
            // SparseArray.get returns null both for a missing key and for a stored null, so an id
            // that is not in the layout is searched again on every call. The unchecked cast means
            // a wrong target type fails with ClassCastException where the caller assigns the
            // result.
            View view = viewCache.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
            return (T) view;
        }

        /**
         * 设置TextView内容
         */
        public void setText(int id, String text) {
            // The id must belong to a TextView or a subclass of it; otherwise the cast throws.
            TextView textView = findView(id);
            textView.setText(text);
        }

        /**
         * 设置TextView字体颜色
         */
        public void setTextColor(int id, int color) {
            TextView textView = findView(id);
            textView.setTextColor(color);
        }

        /**
         * 设置id对应view的点击事件
         */
        public void setOnClickListener(int id, View.OnClickListener l) {
            View view = findView(id);
            view.setOnClickListener(l);
        }

        /**
         * 设置id对应view的背景资源
         */
        public void setBackgroundResource(int id, int drawableResId) {
            View view = findView(id);
            view.setBackgroundResource(drawableResId);
        }

        /**
         * 设置id对应view的颜色
         */
        public void setBackgroundColor(int id, int color) {
            View view = findView(id);
            view.setBackgroundColor(color);
        }
    }
}

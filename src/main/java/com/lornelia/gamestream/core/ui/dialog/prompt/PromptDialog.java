/*
 * Each setter stores its value in a field and also updates the view when that view exists, so the
 * setters work before or after show. onCreate then replays every stored value onto the views it
 * has just found. changePromptType sets the icon, the progress bar and the buttons' visibility
 * from the type, and showCancelButton keeps cancel hidden in progress mode. A click goes to the
 * matching listener, which then takes over dismissal; with no listener set, the button simply
 * dismisses the dialog.
 */
package com.lornelia.gamestream.core.ui.dialog.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * A prompt with a title, a message, an icon for its type and confirm / cancel buttons. Types:
 * 0 normal, 1 error, 2 success, 3 warning, 4 custom image, 5 progress (no buttons).
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    /**
     * The view fields stay null until onCreate runs, so every setter checks them before touching a
     * view.
     */
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView confirmBtn;
    private TextView cancelBtn;
    /**
     * These stored texts and flags let setters called before onCreate take effect once the views
     * exist.
     */
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    /**
     * Holds a type number from the constants. Any other value shows no icon and both buttons, the
     * same as normal.
     */
    private int promptType;
    private OnPromptClickListener confirmListener;
    private OnPromptClickListener cancelListener;

    public PromptDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * Any int is accepted as the type. Type 4 gets no built-in icon either, because
     * changePromptType maps only 1, 2 and 3 to drawables.
     */
    public PromptDialog(Context context, int promptType) {
        super(context, R.style.dl_style_prompt_dialog);
        this.promptType = promptType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_prompt);
        titleView = (TextView) findViewById(R.id.dl_prompt_title);
        contentView = (TextView) findViewById(R.id.dl_prompt_content);
        iconView = (ImageView) findViewById(R.id.dl_prompt_icon);
        progressBar = (ProgressBar) findViewById(R.id.dl_prompt_progress);
        confirmBtn = (TextView) findViewById(R.id.dl_prompt_confirm);
        cancelBtn = (TextView) findViewById(R.id.dl_prompt_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Replays the values set before creation. changePromptType runs last and applies the
        // cancel flag again against the type.
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
        showCancelButton(showCancel);
        changePromptType(promptType);
    }

    public PromptDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
            // A null or empty text hides the title; for example, setTitleText("") leaves only the
            // message showing.
            titleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public PromptDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(text);
            contentView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public PromptDialog setConfirmText(String text) {
        confirmText = text;
        // A null text keeps the layout's default label instead of clearing it.
        if (confirmBtn != null && text != null) {
            confirmBtn.setText(text);
        }
        return this;
    }

    public PromptDialog setCancelText(String text) {
        cancelText = text;
        if (cancelBtn != null && text != null) {
            cancelBtn.setText(text);
        }
        return this;
    }

    public PromptDialog showCancelButton(boolean show) {
        showCancel = show;
        if (cancelBtn != null) {
            // Cancel shows only when requested and the type is not 5. For example,
            // showCancelButton(true) on a progress prompt still hides it, and the button reappears
            // once changePromptType leaves type 5.
            cancelBtn.setVisibility(show && promptType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public PromptDialog setConfirmListener(OnPromptClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public PromptDialog setCancelClickListener(OnPromptClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Switches the icon and buttons to another type while the dialog is open.
     */
    public void changePromptType(int type) {
        promptType = type;
        // Before onCreate only the type is stored; onCreate applies it later.
        if (iconView == null) {
            return;
        }
        progressBar.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        // Maps types 1, 2 and 3 to drawables, with 0 meaning no icon. So normal, custom image,
        // progress and unknown types all hide the icon.
        int icon = type == ERROR_TYPE ? R.drawable.dl_prompt_error
                : type == SUCCESS_TYPE ? R.drawable.dl_prompt_success
                : type == WARNING_TYPE ? R.drawable.dl_prompt_warning : 0;
        iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        // In progress mode both buttons are hidden, so the prompt cannot be confirmed or cancelled
        // by a button.
        confirmBtn.setVisibility(type == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        // Applies the stored cancel flag again against the new type.
        showCancelButton(showCancel);
    }

    public int getPromptType() {
        return promptType;
    }

    public TextView getConfirmBtn() {
        return confirmBtn;
    }

    public TextView getContentTv() {
        return contentView;
    }

    /**
     * Dismisses at once; no animation runs here.
     */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // A set listener replaces the default dismiss, so the listener has to call dismiss itself
        // if the prompt should close.
        if (v == confirmBtn) {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        } else if (v == cancelBtn) {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * Receives the dialog so that the handler can change it, for example by switching it to the
     * progress type, or dismiss it.
     */
    public interface OnPromptClickListener {
        void onClick(PromptDialog dialog);
    }
}

/*
 * A BaseDialog-styled frame that inflates a caller's layout into its content area and offers a
 * title bar with a close button. setDialogTitle fills the bar and shows it. setTitleVisible and
 * setCloseVisible toggle the bar and the button. findView, getString and getColor give callers
 * access to the inflated views and the context's resources.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * A dialog around a content layout, with a title row (title and close button) that shows once a
 * title is set. setSize gives the window's size in pixels.
 */
public class CustomDialog extends Dialog {

    private final View titleBar;
    private final TextView titleView;
    private final View closeView;

    public CustomDialog(Context context, int layoutId) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_custom);
        titleBar = findViewById(R.id.custom_dialog_title_bar);
        titleView = (TextView) findViewById(R.id.custom_dialog_title);
        closeView = findViewById(R.id.custom_dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewGroup content = (ViewGroup) findViewById(R.id.custom_dialog_content);
        // With attachToRoot set to true, the inflated layout goes straight into the content
        // container, so its views are found through this dialog's findViewById and findView.
        LayoutInflater.from(context).inflate(layoutId, content, true);
    }

    /**
     * Setting a title always makes the bar visible; a later setTitleVisible(false) hides it again.
     */
    public void setDialogTitle(String title) {
        titleView.setText(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes pixel sizes or the window's MATCH_PARENT and WRAP_CONTENT constants. Nothing happens
     * when the dialog has no window.
     */
    public void setSize(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}

// Stand-in for the KF5 help-desk SDK's ActionSheetDialog: a sheet of choices at the bottom of the
// screen, with a cancel row.
package com.kf5.sdk.system.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.sdk.R;

public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout sheet;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the other methods, since dialog and sheet are null until then.
     */
    public ActionSheetDialog builder() {
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        dialog = new Dialog(context);
        dialog.setContentView(sheet);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addItem(context.getString(R.string.kf5_cancel), 0xFF333333, null, 0);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Items are numbered from 1 in the order they are added; the cancel row stays last. */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        addItem(text, color.color, listener, sheet.getChildCount());
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void addItem(String text, int color, final OnSheetItemClickListener listener, final int index) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(index);
                }
            }
        });
        // After builder the cancel row is child 0; the first item gets index 1 and goes in at
        // position 0, the second gets index 2 at position 1, so cancel moves down each time.
        sheet.addView(item, Math.max(index - 1, 0));
    }
}

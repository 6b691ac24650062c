/*
 * Shows a new user's coupon picture with a close button and an action button. onClick dismisses
 * the dialog for both and tells the listener which one was pressed. Nothing here loads an image;
 * getImageView exposes the picture view to the caller, and showWithSize sizes it.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.cloud.R;

/**
 * The new user's coupon: its picture, a close button and a take-it button; either closes it.
 */
public class NewUserCouponDialog extends Dialog implements View.OnClickListener {

    public interface CouponDialogListener {
        void onClose();

        void onButtonClick();
    }

    private final ImageView imageView;
    private final View closeView;
    private CouponDialogListener listener;

    public NewUserCouponDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_new_user_coupon);
        imageView = (ImageView) findViewById(R.id.new_user_coupon_image);
        closeView = findViewById(R.id.new_user_coupon_close);
        closeView.setOnClickListener(this);
        findViewById(R.id.new_user_coupon_button).setOnClickListener(this);
    }

    public void setCouponDialogListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Shows the picture at the given size in pixels. */
    public void showWithSize(int width, int height) {
        // Changes the layout params in place before show, so the size applies when the view is
        // laid out. This relies on the image already having layout params from the content layout.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, whether or not a listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Any view other than the close view counts as the action button.
        if (v == closeView) {
            listener.onClose();
        } else {
            listener.onButtonClick();
        }
    }
}

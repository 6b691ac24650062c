/*
 * Shows a medal image loaded from a URL in a plain Dialog, with an optional bottom action area and
 * close button. The constructor inflates the layout, wires all three clickable views to onClick,
 * turns off outside-touch cancel and binds data immediately, so the dialog is ready before display
 * is called. Each click path first drops rapid repeats through ClickUtil, then dismisses and
 * reports onDismissed. The view-medal button opens the medal list page, and so does the image when
 * bottom actions are shown.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.fennevia.util.Logger;

public class MedalDialog extends Dialog implements View.OnClickListener {
    private ImageView  medalImage;
    private ImageView  closeButton;
    private Button viewMedalButton;
    private String imageUrl;
    private boolean  showBottomActions;
    private Activity activity;
    /**
     * Final because it is assigned once, in the constructor, from the inflated layout.
     */
    private final LinearLayout bottomLayout;
    private OnMedalDialogListener listener;

    public MedalDialog(@NonNull Activity context, String imageUrl, boolean showBottomActions, OnMedalDialogListener listener) {
        super(context, R.style.Medal_dailog);
        // Kept separately from the Dialog's own context because the image loading and the toast
        // text use it.
        this.activity = context;
        this.imageUrl = imageUrl;
        this.showBottomActions = showBottomActions;
        this.listener = listener;
        setContentView(R.layout.dialog_medal);
        viewMedalButton = (Button) findViewById(R.id.view_medal);
        medalImage = (ImageView) findViewById(R.id.medal_imag);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        closeButton = (ImageView) findViewById(R.id.medal_view_id_close);
        medalImage.setOnClickListener(this);
        viewMedalButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The back key can still cancel; that path calls no onDismissed, since only onClick calls
        // the listener.
        setCanceledOnTouchOutside(false);
        bindData();
    }
    private void bindData() {
        Logger.log("TAG", "地址：" + imageUrl);
        // The bottom layout and the close button are shown or hidden together; when hidden, the
        // image is the only clickable way to close.
        if (showBottomActions) {
            bottomLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        // The image load starts from the constructor, before the dialog is shown.
        ImageLoader.loadIntoDrawable(activity, medalImage, imageUrl);
    }

    public void display() {
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medal_view_id_close:// 关闭掉勋章
                // Each case checks for a fast click before dismissing, so a double tap neither
                // dismisses twice nor reports twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onDismissed();
                }
                break;
            case R.id.view_medal://查看勋章
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Order here: dismiss, notify the listener, then open the page.
                dismiss();
                if (listener != null) {
                    listener.onDismissed();
                }
                WebViewActivity.openPageChecked(getContext(), getContext().getString(R.string.mine_medal_title), AppConstants.MEDAL_LIST_URL);
                break;
            case R.id.medal_imag://点击图片
                if (ClickUtil.isFastClick()) {
                    return;
                }
                dismiss();
                // With bottom actions the image opens the medal list; without them a toast shows.
                if (showBottomActions){
                    WebViewActivity.openPageChecked(getContext(), getContext().getString(R.string.mine_medal_title), AppConstants.MEDAL_LIST_URL);
                }
                else {
                    ToastUtil.getInstance().show(activity.getResources().getString(R.string.get_gift_success));
                }
                // In this branch the listener runs after the page or toast, unlike the view-medal
                // branch, where it runs before the page opens.
                if (listener != null) {
                    listener.onDismissed();
                }
                break;
        }
    }

    /**
     * Replaces the listener passed to the constructor; null disables callbacks.
     */
    public void setListener(OnMedalDialogListener listener) {
        this.listener = listener;
    }

    public interface OnMedalDialogListener {
        void onDismissed();
    }
}

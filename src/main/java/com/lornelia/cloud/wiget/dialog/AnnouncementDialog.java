/*
 * Shows an announcement in a BaseDialog-styled dialog. showAnnouncement stores the info, fills the
 * title, text and optional image, sets the button labels, then shows the dialog. Each button calls
 * onAction with its own click type and subject; onAction closes the dialog first and opens the
 * subject as a page when the type is "1" and the subject is not empty. showAnnouncement has to run
 * before any button can be pressed, because both click handlers read the stored info.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.bean.AnnouncementInfo;
import com.lornelia.gamestream.core.loader.DLImageLoader;

/**
 * 公告弹框: a bulletin's picture, title and text with one or two buttons. A button whose click type
 * is "1" opens its page in WebViewActivity; every button closes the dialog.
 */
public class AnnouncementDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final ImageView imageView;
    private final TextView cancelButton;
    private final TextView okButton;
    /**
     * Set by showAnnouncement and read by both click handlers; it stays null until then.
     */
    private AnnouncementInfo info;

    public AnnouncementDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_announcement);
        titleView = (TextView) findViewById(R.id.announcement_title);
        contentView = (TextView) findViewById(R.id.announcement_content);
        imageView = (ImageView) findViewById(R.id.announcement_image);
        cancelButton = (TextView) findViewById(R.id.announcement_cancel);
        okButton = (TextView) findViewById(R.id.announcement_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(info.getClickActionCancelType(), info.getClickActionCancelSubject());
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(info.getClickActionOkType(), info.getClickActionOkSubject());
            }
        });
    }

    public void showAnnouncement(AnnouncementInfo info) {
        this.info = info;
        titleView.setText(info.getTitle());
        contentView.setText(info.getContent());
        // The image view is hidden when there is no URL, and loading only starts when there is
        // one.
        imageView.setVisibility(TextUtils.isEmpty(info.getImageUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            DLImageLoader.getInstance().displayImage(imageView, info.getImageUrl());
        }
        // The cancel button is hidden when its label is empty. The OK button's visibility is not
        // changed here.
        cancelButton.setVisibility(TextUtils.isEmpty(info.getActionCancelStr()) ? View.GONE : View.VISIBLE);
        cancelButton.setText(info.getActionCancelStr());
        okButton.setText(info.getActionOkStr());
        show();
    }

    private void onAction(String clickType, String subject) {
        // Dismisses before launching, so the dialog closes whatever the click type; any type other
        // than "1" only closes it.
        dismiss();
        if ("1".equals(clickType) && !TextUtils.isEmpty(subject)) {
            WebViewActivity.openPageChecked(getContext(), null, subject);
        }
    }
}

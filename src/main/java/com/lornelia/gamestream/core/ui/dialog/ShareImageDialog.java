/*
 * The caller first sets the bitmap, then calls showShareImageDialog with the saved file's uri.
 * onCreateView displays the bitmap, and the share button sends the uri through a chooser of
 * ACTION_SEND targets. Either button dismisses the dialog afterwards.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.gamestream.core.R;

/**
 * Shows a saved screenshot and offers to share it.
 */
public class ShareImageDialog extends FixedDialogFragment implements View.OnClickListener {
    private Bitmap bitmap;
    private Uri uri;

    /**
     * Must be called before the view is created, since onCreateView reads the bitmap only once.
     */
    public void setScreenShutsBimmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void showShareImageDialog(Activity activity, Uri uri) {
        this.uri = uri;
        // When the dialog is already added, show is skipped, so a second call only replaces the
        // uri that the share button will send.
        if (!isAdded()) {
            show(activity.getFragmentManager(), "ShareImageDialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // this runs at view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dl_dialog_share_image, container, false);
        ((ImageView) root.findViewById(R.id.dl_share_image)).setImageBitmap(bitmap);
        root.findViewById(R.id.dl_share_image_share).setOnClickListener(this);
        root.findViewById(R.id.dl_share_image_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dl_share_image_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the receiving app each time instead of using a
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.dl_share)));
        }
        // Runs for both buttons; when share was tapped, it runs after the chooser has been
        // started.
        dismiss();
    }
}

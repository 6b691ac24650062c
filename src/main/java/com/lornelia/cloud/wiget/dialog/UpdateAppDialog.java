package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.UpdateInfo;

/**
 * A new version is out: update opens the app's page in the market. A forced update (can't
 * cancel) has no cancel button and stays until the user updates.
 */
public class UpdateAppDialog extends HintDialog {

    private boolean canCancel = true;

    public UpdateAppDialog(final Context context) {
        super(context);
        setButtonText(context.getString(R.string.update_later), context.getString(R.string.update_now));
        setOnHintClickListener(new OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == WHICH_CONFIRM) {
                    openMarket(context);
                }
            }
        });
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        findViewById(R.id.dialog_hint_cancel).setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        setContent(updateInfo.getMsg());
    }

    @Override
    public void dismiss() {
        if (canCancel) {
            super.dismiss();
        }
    }

    private static void openMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.no_market), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows the update prompt and, on confirm, binds DownloadService to fetch the new apk, with an
 * UpdateDialog tracking progress that closes on completion or error. setUpdateInfo must be called
 * before the user confirms, because the download URL is read from the stored UpdateInfo only when
 * the service connects. setCanCancel(false) hides the cancel button and turns dismiss into a
 * no-op, so nothing can close the dialog. While the service reports a running download, a second
 * confirm only shows a toast.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.service.DownloadService;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.UpdateInfo;

import java.io.File;

/**
 * A new version is out: update downloads its apk through DownloadService, with the progress in
 * UpdateDialog; the service then offers the install. A forced update (can't cancel) has no cancel
 * button and stays until the user updates.
 */
public class UpdateAppDialog extends HintDialog {

    /**
     * Read by dismiss; false makes every dismiss call do nothing, whoever the caller is.
     */
    private boolean canCancel = true;
    private UpdateInfo updateInfo;
    private UpdateDialog progressDialog;

    public UpdateAppDialog(final Context context) {
        super(context);
        setButtonText(context.getString(R.string.update_later), context.getString(R.string.update_now));
        setOnHintClickListener(new OnHintClickListener() {
            @Override
            public void onClick(int which) {
                // Only the confirm code starts a download; this listener ignores every other code.
                if (which == WHICH_CONFIRM) {
                    download(context);
                }
            }
        });
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        // GONE rather than INVISIBLE, so the hidden cancel button also gives up its layout space.
        findViewById(R.id.dialog_hint_cancel).setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        setContent(updateInfo.getMsg());
    }

    @Override
    public void dismiss() {
        if (canCancel) {
            super.dismiss();
        }
    }

    private void download(final Context context) {
        // Checked before binding, so a tap during a running download shows a toast instead of
        // starting a second one.
        if (DownloadService.mIsRunning) {
            Toast.makeText(context, context.getString(R.string.dl_downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UpdateAppBean bean = new UpdateAppBean();
                // The apk goes into the root of external storage; the service receives only this
                // folder and the URL.
                bean.setTargetPath(Environment.getExternalStorageDirectory().getAbsolutePath());
                // updateInfo is read here, at connect time, so setUpdateInfo must already have
                // been called.
                bean.setApkFileUrl(updateInfo.getData().getUrl());
                ((DownloadService.DownloadBinder) service).getService().startDownload(bean, new DownloadService.AppUpdateDownloadCallback() {
                    @Override
                    public void onStart() {
                        // The progress dialog exists only after onStart, so this code relies on
                        // onStart coming before any onProgress call.
                        progressDialog = new UpdateDialog(context);
                        progressDialog.setContent(context.getString(R.string.dl_downloading));
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // Progress is cast to int, so the fraction is dropped: 42.9 shows as 42.
                        progressDialog.setProgress((int) progress);
                    }

                    @Override
                    public void setMax(long totalSize) {
                    }

                    @Override
                    public boolean onCompleted(File file) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public void onError(String err) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

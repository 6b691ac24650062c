/*
 * Downloads an app update package over HTTP and reports its progress to a caller and in a
 * status-bar notification, then installs it or offers it for install. A client binds, gets the
 * service through DownloadBinder and calls startDownload. That call checks for an already
 * downloaded file whose hash matches the stored one, and otherwise starts the service so
 * onStartCommand posts the notification. It then runs an OkHttp request. The network thread only
 * sends numbered messages to the main-looper handler, so the callback, the notification and the
 * stored hash are all updated on the main thread. Every path that ends a download, whether
 * success, error or cached file, goes through finishService.
 */
package com.lornelia.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lornelia.base.appupdate.AppUpdateUtils;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.util.FileUtils;
import com.lornelia.gamestream.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/****************************************
 * 功    能：下载新版本App Service
 ****************************************/

public class DownloadService extends Service {

    /**
     * 服务是否在运行,外面可以酌情启动
     */
    public static boolean mIsRunning = false;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Returned from onBind so that a bound client can reach this instance and call startDownload
     * on it directly.
     */
    private DownloadBinder binder = new DownloadBinder();
    /**
     * Set by startDownload and read both there and by the handler on the main thread, so every
     * notice to the caller first checks it for null.
     */
    private AppUpdateDownloadCallback callback;
    /**
     * Last whole percentage sent to the handler; the read loop compares against it so a message
     * goes out only when the integer percentage changes.
     */
    private float progress = 0;
    /**
     * Kept so the handler can build notification titles and the stored-hash key after the download
     * finishes.
     */
    private UpdateAppBean updateInfo;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Cancels the shared notification id 0 and clears the manager and builder when this service
     * itself unbinds a connection.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        notificationManager.cancel(0);
        notificationManager = null;
        notificationBuilder = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the notification; startDownload starts this service with a non-null
        // intent, which is what shows the progress notification.
        if (intent != null) {
            showDownloadNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示下载进度的通知
     */
    private void showDownloadNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Notification channels exist only from Android O on. The channel id used here must equal
        // the one passed to the builder below, or the notification has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1001";
            String channelName = getString(R.string.dl_app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder = new NotificationCompat.Builder(this, "1001");
        notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.dl_download_start));
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.dl_download_connecting_server));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.mipmap.dl_ic_download);
        notificationBuilder.setLargeIcon(AppUpdateUtils.toBitmap(AppUpdateUtils.getAppIcon(getApplicationContext()))); //设置图标
        // Progress updates rebuild the same builder many times; alerting once keeps each rebuild
        // from sounding or vibrating again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setWhen(System.currentTimeMillis());
        Notification notification = notificationBuilder.build();
        // Every notification in this class uses id 0, so each later notify replaces this one
        // rather than adding a new entry.
        notificationManager.notify(0, notification);
    }

    /**
     * 供外部调用，开始传递数据并下载
     *
     * @param updateInfo 下载文件对应实体类
     * @param callback   回调
     */
    public void startDownload(final UpdateAppBean updateInfo, final AppUpdateDownloadCallback callback) {
        // Static flag read by outside code; finishService and onDestroy reset it to false.
        mIsRunning = true;
        this.callback = callback;
        this.updateInfo = updateInfo;
        // An empty URL ends the run at once. The caller gets the address error and the
        // notification shows it, then the service stops.
        if (TextUtils.isEmpty(updateInfo.getApkFileUrl())) {
            if (this.callback != null) {
                this.callback.onError(getApplicationContext().getResources().getString(R.string.dl_download_address_error));
            }
            showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_address_error));
            return;
        }
        final File appFile = AppUpdateUtils.getAppFile(updateInfo);
        // If the file on disk hashes to the value saved under this update's key after an earlier
        // download, it is installed without any network request. For example, a stored hash "abc"
        // and a file hashing to "abc" skip the download. An empty hash always falls through to
        // downloading.
        if (!TextUtils.isEmpty(FileUtils.getFileHash(appFile)) && FileUtils.getFileHash(appFile).equals(
                SPController.getInstance().getString(AppUpdateUtils.getFileHashKey(updateInfo), ""))) {
            AppUpdateUtils.installApp(getApplicationContext(), appFile);
            if (this.callback != null) {
                this.callback.onCompleted(appFile);
            }
            finishService();
            return;
        }
        //开启服务
        startService(new Intent(DownloadService.this, DownloadService.class));
        //开始下载
        handler.sendEmptyMessage(0);
        // By this point the service has been started, and message 0 is queued so onStart runs on
        // the main thread.
        final Request request = new Request.Builder().url(updateInfo.getApkFileUrl()).build();
        OkHttpClient client = new OkHttpClient();
        // The call is asynchronous: both callbacks below run on an OkHttp worker thread, so they
        // only post messages and never touch the callback or notification directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An HTTP error status or a missing body is reported as the generic download error
                // through message 1.
                if (response.isSuccessful() && response.body() != null) {
                    byte[] buffer = new byte[1024];
                    int len;
                    FileOutputStream fileOutputStream = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        // Length from the response headers; it is the divisor for every percentage
                        // below and the total passed to onProgress.
                        final long total = response.body().contentLength();
                        long sum = 0;
                        final File apkFile = AppUpdateUtils.getAppFile(updateInfo);
                        // Any earlier copy is replaced so the new bytes are not mixed with an old
                        // file.
                        if (apkFile.exists()) {
                            apkFile.delete();
                            apkFile.createNewFile();
                        }
                        fileOutputStream = new FileOutputStream(apkFile);
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            sum += len;
                            // Percentage rounded down by the int cast. For example, 512 of 2048
                            // bytes gives 0.25 × 100 = 25.
                            final int currentProgress = (int) (sum * 1.0f / total * 100);
                            // With a 1024-byte buffer many reads leave the whole percentage the
                            // same; skipping those keeps the main thread from rebuilding the
                            // notification on every read.
                            if (progress != currentProgress) {
                                Message message = Message.obtain();
                                message.what = 2;
                                message.obj = total;
                                message.arg1 = currentProgress;
                                handler.sendMessage(message);
                                progress = currentProgress;
                            }
                        }
                        fileOutputStream.flush();
                        Message message = Message.obtain();
                        message.what = 3;
                        // Message 3 carries the finished file so the handler can store its hash
                        // and install it.
                        message.obj = apkFile.getAbsoluteFile();
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = getApplicationContext().getResources().getString(R.string.dl_download_error);
                        handler.sendMessage(msg);
                        showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_error));
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (Exception e) {
                            showErrorNotification(getApplicationContext().getResources().getString(R.string.dl_download_error));
                        }
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = getApplicationContext().getResources().getString(R.string.dl_download_error);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Bound to the main looper so that the message codes posted from the network thread run on the
     * UI thread: 0 start, 1 error, 2 progress, 3 done.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 开始
                    if (callback != null) {
                        callback.onStart();
                    }
                    break;
                case 1: // err
                    // Removes the progress notification before the caller gets the error text held
                    // in msg.obj.
                    notificationManager.cancel(0);
                    if (callback != null) {
                        callback.onError((String) msg.obj);
                    }
                    finishService();
                    break;
                case 2: //  下载过程中
                    // msg.obj holds the boxed long total and arg1 holds the whole percentage set
                    // by the read loop.
                    long total = (long) msg.obj;
                    int currentProgress = msg.arg1;
                    if (callback != null) {
                        callback.onProgress(currentProgress, total);
                    }
                    String message;
                    // The title names the file when the update info has a file name, and otherwise
                    // uses the plain downloading text.
                    if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getFileName())) {
                        message = String.format(getApplicationContext().getResources().getString(R.string.dl_downloading_format),
                                updateInfo.getFileName());
                    } else {
                        message = getApplicationContext().getResources().getString(R.string.dl_downloading);
                    }
                    notificationBuilder.setContentTitle(message);
                    // A fixed locale keeps the percent text in the same digits whatever the device
                    // language; 25 becomes "25%".
                    notificationBuilder.setContentText(String.format(Locale.CHINESE, "%d%%", currentProgress));
                    notificationBuilder.setProgress(100, currentProgress, false);
                    notificationBuilder.setWhen(System.currentTimeMillis());
                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(0, notification);
                    break;
                case 3: //  下载完成
                    final File apkFile = (File) msg.obj;
                    if (apkFile != null) {
                        // Saving the new file's hash under this update's key is what lets a later
                        // startDownload find the file and install it without downloading.
                        SPController.getInstance().setStringValue(AppUpdateUtils.getFileHashKey(updateInfo),
                                FileUtils.getFileHash(apkFile));
                    }
                    try {
                        // In the background the app does not start the installer. The notification
                        // becomes a tap target that opens the install intent instead.
                        if (!AppUpdateUtils.isAppForeground(getApplicationContext()) && notificationBuilder != null) { // 页面不可见(处于后台)
                            Log.d("BY", "[DownloadService-finish-background]");
                            Intent installAppIntent = AppUpdateUtils.getInstallAppIntent(DownloadService.this, apkFile);
                            PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0,
                                    installAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            notificationBuilder.setContentIntent(pendingIntent);
                            String title;
                            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getFileName())) {
                                title = updateInfo.getFileName();
                            } else {
                                title = getApplicationContext().getResources().getString(R.string.dl_download_completed_title_default);
                            }
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(getApplication().getResources().getString(R.string.dl_download_completed_install));
                            // A zero max removes the progress bar from the finished notification.
                            notificationBuilder.setProgress(0, 0, false);

                            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

                            Notification doneNotification = notificationBuilder.build();
                            // Auto-cancel removes the notification once the user taps it to
                            // install.
                            doneNotification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(0, doneNotification);
                        } else { // App前台运行
                            // 直接下载成功后进行安装下载文件
                            AppUpdateUtils.installApp(DownloadService.this, apkFile);
                            // When the app is in the foreground the installer was opened directly,
                            // so the progress notification is removed.
                            notificationManager.cancel(0);
                        }
                    } catch (Exception e) {
                        showErrorNotification(getApplicationContext().getResources()
                                .getString(R.string.dl_download_error) + "3");
                    }
                    // The caller is told of completion on both the foreground and background
                    // paths, even after the install step has failed, and the service then stops.
                    if (callback != null) {
                        callback.onCompleted(apkFile);
                    }
                    finishService();
                    break;
            }
        }
    };

    /**
     * Reuses the current builder so the error replaces the notification under id 0. When no
     * builder exists yet, nothing is shown, but the service still stops.
     */
    private void showErrorNotification(String notificationContent) {
        if (notificationBuilder != null) {
            // An empty title leaves only the error text in view.
            notificationBuilder.setContentTitle("").setContentText(notificationContent);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        }
        finishService();
    }

    @Override
    public void onDestroy() {
        // Removes any notification under id 0 when the service is torn down and resets the static
        // running flag.
        if (notificationManager != null) {
            notificationManager.cancel(0);
            notificationManager = null;
        }
        mIsRunning = false;
        super.onDestroy();
    }

    /**
     * 停止服务
     */
    private void finishService() {
        // Clears the flag before stopping so outside code reading it can start a new download.
        mIsRunning = false;
        stopSelf();
    }

    /**
     * Hands bound clients this service instance so they can call startDownload.
     */
    public class DownloadBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Callback methods from the handler run on the main thread. onProgress receives the whole
     * percentage and the total byte length from the response.
     */
    public interface AppUpdateDownloadCallback {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载进度
         *
         * @param progress 进度
         * @param total    总大小
         */
        void onProgress(float progress, long total);

        /**
         * 文件大小
         *
         * @param totalSize 总大小
         */
        void setMax(long totalSize);

        /**
         * 下载完毕,可以自行覆写
         *
         * @param file 文件
         */
        boolean onCompleted(File file);

        /**
         * 下载失败
         *
         * @param err 错误信息
         */
        void onError(String err);
    }
}

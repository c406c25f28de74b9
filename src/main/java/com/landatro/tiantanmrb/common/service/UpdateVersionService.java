/*
 * Runs as a started service only. onStartCommand posts a progress notification and hands the url
 * to an async HTTP client. The handler's callbacks update that notification, then on success
 * cancel it and launch the package installer on the downloaded file, or on failure show a toast;
 * both ends call stopSelf. The notification manager and builder are fields so the callbacks can
 * reuse them.
 */
package com.landatro.tiantanmrb.common.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * 后台下载新版本: downloads the apk at the extra "url" into StoragePaths.getApkDir() with its
 * progress in a notification titled by the extra "titleId" (a string resource), then opens the
 * installer.
 */
public class UpdateVersionService extends Service {

    /**
     * One id is used to post, update and cancel, so a new start replaces the previous
     * notification.
     */
    private static final int NOTIFY_ID = 0x10;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // titleId falls back to app_name when the extra is absent.
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(intent.getIntExtra("titleId", R.string.app_name)))
                .setContentText(getString(R.string.updating))
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFY_ID, builder.build());
        downloadApk(intent.getStringExtra("url"));
        // A killed service is not restarted, and the download is lost.
        return START_NOT_STICKY;
    }

    private void downloadApk(String apkUrl) {
        File apkDir = new File(StoragePaths.getApkDir());
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // The file name is fixed, so each download overwrites the previous apk.
        HttpHelper.createDefaultClient().get(apkUrl, new FileAsyncHttpResponseHandler(new File(apkDir, "shijimrb.apk")) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percent of bytes written, e.g. 2,500,000 of 10,000,000 gives 25.
                builder.setProgress(100, (int) (((double) bytesWritten / (double) totalSize) * 100), false);
                notificationManager.notify(NOTIFY_ID, builder.build());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                notificationManager.cancel(NOTIFY_ID);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed to start an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                notificationManager.cancel(NOTIFY_ID);
                CommonUtils.showToast("网络断开，请后候再试");
                stopSelf();
            }
        });
    }
}

/*
 * A started Service that downloads an APK on its own thread, writes it under the public Downloads
 * folder, and updates one progress notification as it goes. When the download finishes, the same
 * notification becomes a tap-to-install entry. The install screen opens at once unless Android 8+
 * forbids installs from this app; in that case a local broadcast asks the UI to handle it. A
 * failure turns the notification into an error and shows a toast. The downloading flag makes
 * starts that arrive during a download do nothing, and the worker thread stops the service when it
 * ends.
 */
package com.fenretix.spider.tools.version;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.R;
import com.fenretix.spider.tools.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from the "url" extra, shows the progress in a notification and hands
 * the file to the package installer. A start while a download runs is ignored.
 */
public class DownloadService extends Service {

    /**
     * This must equal the authority of the FileProvider declared for the app, or getUriForFile
     * throws.
     */
    private static final String AUTHORITY = "com.fenretix.spider.provider";
    /** Local broadcast asking the screen to offer the unknown-sources setting (Android 8+). */
    private static final String ACTION_SYSTEM_EIGHT = "ACTION_SYSTEM_EIGHT";
    private static final String CHANNEL_ID = "download";
    /**
     * Every state reuses this one id, so each notify replaces the previous notification instead of
     * adding a new one.
     */
    private static final int NOTIFY_ID = 0x2010;

    /**
     * This flag is volatile because the worker thread clears it while onStartCommand reads it on
     * the main thread.
     */
    private volatile boolean downloading;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent, so that case is treated as a missing url.
        final String url = intent == null ? null : intent.getStringExtra("url");
        // A start that arrives during a download is dropped without stopSelf; the running thread's
        // stopSelf() ends the service later.
        if (downloading) {
            return START_NOT_STICKY;
        }
        if (url == null || url.length() == 0) {
            // Stopping with this startId ends the service only if no newer start has come in
            // since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        downloading = true;
        // Called on the main thread before the worker begins, so the notification appears at once
        // with 0%.
        showProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(url);
                    if (apk != null) {
                        onDownloaded(apk);
                    } else {
                        onFailed();
                    }
                } finally {
                    // The finally block runs after success, failure or an unexpected exception, so
                    // the service never stays flagged as busy.
                    downloading = false;
                    stopSelf();
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** Under the external storage root, which the provider's paths share with the app's photos. */
    private File getApkFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Every download reuses the same name, the package name plus ".apk", so a new download
        // overwrites the last one.
        return new File(dir, getPackageName() + ".apk");
    }

    /** The APK, or null when the download fails. */
    private File download(String url) {
        File apk = getApkFile();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // This is -1 when the server sends no length; in that case the progress stays at 0%
            // until the end.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // The math is done in long so done * 100 cannot overflow. For example,
                        // 5242880 of 10485760 bytes gives 50.
                        int percent = (int) (done * 100 / total);
                        // A new notification is posted only when the whole percent rises, so at
                        // most 100 updates are sent.
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            showProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file after an exception.
            apk.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private NotificationCompat.Builder getBuilder() {
        // Lazily creates the builder and also sets notificationManager, so every notify must come
        // after a getBuilder() call.
        if (builder == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8+ needs a channel before it will post. LOW importance means no sound, and
            // creating the same id again does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getString(R.string.download_title))
                    .setOnlyAlertOnce(true);
        }
        return builder;
    }

    private void showProgress(int percent) {
        // The builder is shared, so the state methods below must reset ongoing, progress and icon
        // themselves.
        NotificationCompat.Builder b = getBuilder()
                .setOngoing(true)
                .setProgress(100, percent, false)
                .setContentText(getString(R.string.download_progress, percent));
        notificationManager.notify(NOTIFY_ID, b.build());
    }

    private void onDownloaded(File apk) {
        Intent install = getInstallIntent(apk);
        NotificationCompat.Builder b = getBuilder()
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(getString(R.string.download_complete))
                .setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(NOTIFY_ID, b.build());
        // On Android 8+ without permission to install packages, the UI is asked by broadcast and
        // the installer is not opened. The notification can still be tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SYSTEM_EIGHT));
            return;
        }
        // Starting from a Service works because getInstallIntent adds FLAG_ACTIVITY_NEW_TASK.
        startActivity(install);
    }

    private void onFailed() {
        NotificationCompat.Builder b = getBuilder()
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText(getString(R.string.download_failed));
        notificationManager.notify(NOTIFY_ID, b.build());
        // This runs on the worker thread; showToastSafe posts the toast to the main thread.
        UIUtils.showToastSafe(R.string.download_failed);
    }

    /** ACTION_VIEW of the APK; through the app's FileProvider from Android 7 on. */
    private Intent getInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        // The package-archive MIME type is what routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}

/*
 * Each instance fetches one URL into a new uniquely named file under cache/download_images, then
 * reports the outcome on the main thread. run() does the blocking download on whatever thread
 * calls it and posts exactly one callback afterwards. A failure at any step removes the file it
 * created.
 */
package com.fenretix.spider.tools.save;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image into its own file in the app's cache; run it on a worker thread. The
 * callback runs on the main thread, once, with the file or the failure.
 */
public class DownLoadImageService implements Runnable {

    private static final String DIR_NAME = "download_images";

    private final Context context;
    private final String url;
    private final ImageDownLoadCallBack callBack;
    /**
     * This Handler is bound to the main looper when the object is constructed, so it can post from
     * any worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // The network and file work happens here, on the calling thread.
        final File file = download();
        // Only onDownLoadSuccess(File) or onDownLoadFailed is called from here; the Bitmap
        // overload is never used.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callBack.onDownLoadSuccess(file);
                } else {
                    callBack.onDownLoadFailed();
                }
            }
        });
    }

    /** The new file, or null (nothing left behind) when the download fails. */
    private File download() {
        File file = null;
        HttpURLConnection conn = null;
        try {
            File dir = new File(context.getCacheDir(), DIR_NAME);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // createTempFile adds a unique part to the name, so parallel downloads never write to
            // the same file.
            file = File.createTempFile("img_", ".jpg", dir);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // A response other than 200 leaves the empty temp file behind unless it is deleted
            // here.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                file.delete();
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Both streams are closed even if a read or write throws; the outer catch then
                // deletes the partial file.
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns, to free the connection.
                conn.disconnect();
            }
        }
    }
}

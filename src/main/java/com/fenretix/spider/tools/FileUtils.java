package com.fenretix.spider.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage state and the WebView cache.
 */
public class FileUtils {

    /** The folder WebviewBaseActivity gives the WebView as its app cache, under getFilesDir(). */
    private static final String APP_CACAHE_DIRNAME = "/WebviewCache";

    /** True when external storage is mounted and writable. */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the WebView's app cache, its cache databases and its HTTP cache. Only files are
     * touched, so any thread may call it.
     */
    public static void clearWebViewCache(Context context) {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        deleteFile(new File(context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME));
        deleteFile(new File(context.getCacheDir(), "webviewCache"));
        deleteFile(new File(context.getCacheDir(), "org.chromium.android_webview"));
    }

    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}

package com.fenretix.spider.tools;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.fenretix.spider.tools.version.UIRefreshHelper;

import java.io.File;

/**
 * Size and clearing of Glide's caches (Glide 3.7 default disk cache under getCacheDir()).
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    /** The worker clearing through Glide, which cleanCatchDisk waits for. */
    private Thread clearThread;

    private GlideCatchUtil() {
    }

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /** The application's own context at each use (not kept: the application may be a new one). */
    private static Context context() {
        return UIUtils.getContext();
    }

    private File getCacheDir() {
        return new File(context().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
    }

    /** The disk cache size as text, "0KB" when empty. */
    public String getCacheSize() {
        return UIRefreshHelper.formartFileSize(getFolderSize(getCacheDir()));
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteFolderFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child);
                child.delete();
            }
        }
    }

    /** Clears the disk cache through Glide, on a worker thread when called on the main thread. */
    public boolean clearCacheDiskSelf() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                clearThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Glide.get(context()).clearDiskCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                clearThread.start();
            } else {
                Glide.get(context()).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the disk cache files right away, after a running clearCacheDiskSelf worker is done,
     * so the two never delete the same files at once.
     */
    public boolean cleanCatchDisk() {
        Thread thread = clearThread;
        if (thread != null) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            clearThread = null;
        }
        File dir = getCacheDir();
        deleteFolderFile(dir);
        return getFolderSize(dir) == 0;
    }

    /** Clears Glide's memory cache; main thread only. */
    public boolean clearCacheMemory() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

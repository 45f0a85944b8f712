package com.fenretix.spider.tools.save;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Result of a DownLoadImageService download, delivered on the main thread.
 */
public interface ImageDownLoadCallBack {

    void onDownLoadSuccess(File file);

    void onDownLoadSuccess(Bitmap bitmap);

    void onDownLoadFailed();
}

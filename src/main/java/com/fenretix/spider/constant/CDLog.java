package com.fenretix.spider.constant;

import android.util.Log;

import com.fenretix.spider.BuildConfig;

/**
 * Log wrapper. Debug output is written only in debug builds; errors always. A null message is
 * logged as "null".
 */
public class CDLog {

    private static final String TAG = "CDLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, Throwable tr) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(tr), tr);
        }
    }
}

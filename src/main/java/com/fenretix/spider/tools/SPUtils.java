/*
 * Reads and writes String and boolean values, and removes keys, in one private preferences file
 * named "config".
 */
package com.fenretix.spider.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenretix.spider.application.BaseApplication;

/**
 * One preferences file for the whole app, whichever Context is passed; the methods without a
 * Context use the application.
 */
public class SPUtils {

    private static final String SP_NAME = "config";

    private static SharedPreferences sp(Context context) {
        // getApplicationContext makes an Activity, a Service or the application all open the same
        // file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after this call already sees the new value.
        sp(BaseApplication.getApplication()).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp(BaseApplication.getApplication()).getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}

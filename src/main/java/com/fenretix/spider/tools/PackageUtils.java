/*
 * Reads the installed version name from the package manager through the application context.
 */
package com.fenretix.spider.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenretix.spider.BuildConfig;
import com.fenretix.spider.application.BaseApplication;

public class PackageUtils {

    /**
     * 当前版本名，如 "2.1.0"
     */
    public static String getVersionName() {
        Context context = BaseApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }
}

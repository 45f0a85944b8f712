/*
 * Decides whether the app is in the foreground by scanning the running process list for a process
 * named exactly like the package with foreground importance.
 */
package com.fenretix.spider.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * App process state.
 */
public class AppUtils {

    /** True when this app's process is the one in the foreground. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list counts as background, not an error.
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package counts; a process whose name adds a
            // suffix such as :remote never matches.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

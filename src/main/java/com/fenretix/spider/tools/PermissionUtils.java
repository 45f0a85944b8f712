package com.fenretix.spider.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and the app's system settings page.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE_PERMISSION = 0x101;

    private static Activity mActivity;

    /**
     * True when every permission in permissions is granted. When some are missing and
     * isRequest is true, the missing ones are requested from the system; with false nothing is
     * shown and the caller explains (desc names what the permissions are for).
     */
    public static boolean isGrantedAllPermission(Activity activity, String[] permissions, String desc,
                                                 boolean isRequest) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        if (isRequest) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
                    REQUEST_CODE_PERMISSION);
        }
        return false;
    }

    /** The Activity that startAppSettings starts from. */
    public static void setmActivity(Activity activity) {
        mActivity = activity;
    }

    /** Opens this app's page in the system settings. */
    public static void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }

    /** Whether the app may post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

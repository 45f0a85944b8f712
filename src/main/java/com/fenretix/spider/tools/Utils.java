/*
 * Classifies the active network by type and reads today's year, month and day from the default
 * Calendar. Each call queries the system again, and nothing is cached.
 */
package com.fenretix.spider.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

/**
 * Network type and today's date.
 */
public class Utils {

    /** No network. */
    private static final int NETTYPE_NONE = -1;
    private static final int NETTYPE_WIFI = 1;
    private static final int NETTYPE_MOBILE = 2;
    private static final int NETTYPE_OTHER = 3;

    /** The connected network: -1 none, 1 Wi-Fi, 2 mobile, 3 any other. */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the result is treated the same as having no active
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETTYPE_MOBILE;
        }
        // Any other transport, such as Ethernet or Bluetooth, ends up here.
        return NETTYPE_OTHER;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January becomes 0 + 1 = 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Day of the month. */
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}

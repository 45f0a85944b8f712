/*
 * Small string checks (emptiness, null-aware equality, e-mail form), URL-safe Base64 of UTF-8
 * text, and the telephony device id.
 */
package com.fenretix.spider.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.Charset;

public class StringUtils {

    /**
     * null 或 "" 为空，空白字符不算空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls count as equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmail(String s) {
        return Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * UTF-8 文本的 Base64，单行且可作一个路径段（URL 安全字符）
     */
    public static String strToBase64(String s) {
        // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP drops line breaks. The '='
        // padding stays, so "a" becomes "YQ==".
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * 设备号；读不到（无权限或系统不给）时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can also return null without throwing; the return below maps both that
            // and the caught SecurityException to "".
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }
}

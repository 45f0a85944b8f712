package com.fenretix.spider.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.EightAsyncHttpResponseHandler;
import com.fenretix.spider.http.RestClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

/**
 * The signed-in user: the server's user JSON, kept as is under USER_KEY in the SPUtils file, and
 * whether nobody is signed in ("any", true until a login completes and again after logout).
 */
public class UserUtils {

    public static final String USER_KEY = "com.fenretix.userutils.user";
    private static final String ANY_KEY = "com.fenretix.userutils.any";

    /**
     * The user last saved (or the empty one after logout).
     */
    public static User user;

    /**
     * Never null: with nobody signed in it is an empty user (id 0, no token) whose isAny() is true.
     */
    public static User loadUserFromSp() {
        User u = JSONUtils.fromJson(SPUtils.getString(USER_KEY, "{}"), User.class);
        u.setAny(isAny());
        return u;
    }

    public static void saveUserToSp(String userJson) {
        SPUtils.saveString(USER_KEY, userJson);
        user = loadUserFromSp();
    }

    public static boolean isAny() {
        return SPUtils.getBoolean(BaseApplication.getApplication(), ANY_KEY, true);
    }

    public static void setAny(boolean any) {
        SPUtils.saveBoolean(BaseApplication.getApplication(), ANY_KEY, any);
        user = loadUserFromSp();
    }

    /**
     * Signs the token out at the server, forgets the user and tells the open screens
     * ("com.fenretix.spider.action.logout").
     */
    public static void logout(Context context) {
        String token = loadUserFromSp().getAuth_token();
        if (token != null) {
            RestClient.getInstance(context).doPostRq(context, PageViewURL.LOGIN_OUT.getUrl() + "?auth_token=" + token,
                    new RequestParams(), new EightAsyncHttpResponseHandler());
        }
        SPUtils.remove(context, USER_KEY);
        SPUtils.saveBoolean(context, ANY_KEY, true);
        user = loadUserFromSp();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fenretix.spider.action.logout"));
    }

    /**
     * JPEG of the bitmap as single-line Base64 (the avatar upload's file_data).
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}

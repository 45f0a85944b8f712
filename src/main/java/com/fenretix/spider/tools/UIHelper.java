package com.fenretix.spider.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * In-app broadcasts after login and avatar change, and the link share.
 */
public class UIHelper {

    private static final String ACTION_LOGIN = "com.fenretix.spider.action.login";
    private static final String ACTION_UPDATE_AVATAR = "com.fenretix.spider.action.update.avatar";

    /** Tells the open screens (local broadcast) that a user has logged in. */
    public static void sendLoginBroad(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGIN));
    }

    /** Tells the open screens (local broadcast) that the avatar has changed. */
    public static void sendUpdateAvatarBroad(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_AVATAR));
    }

    /** Shares the web link to platform, with the app icon as thumbnail. */
    public static void showShareOption(Activity context, String url, String title, String description,
                                       SHARE_MEDIA platform) {
        ShareUtils.shareWeb(context, url, title, description, null, R.drawable.ic_launcher, platform);
    }
}

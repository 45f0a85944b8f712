package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (the JPush SDK is not on Maven Central).
 * Here no push service runs: the device never registers, so the registration id is empty and
 * an alias cannot be set. The action and extra names are those of the push broadcasts that the
 * app's own jpush.JPushReceiver reads; whatever the host sends under them still reaches it.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** Answer code given to setAlias callbacks: there is no push service here. */
    public static final int CODE_NOT_AVAILABLE = -1;

    private JPushInterface() {
    }

    /** The device is never registered here, so the id is empty, as before a first registration. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** No alias can be set without a push service; a callback is told so. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(CODE_NOT_AVAILABLE, alias, null);
        }
    }
}

package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for TalkingData's internal class ab (the TalkingData SDK is not on Maven Central).
 * Here it only holds the application Context that the code hands to WeChat pay; the app's
 * start (BaseApplication) sets it.
 */
public class ab {

    public static Context mContext;

    private ab() {
    }
}

package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's UMAuthListener (the SDK is not on Maven Central).
 * Here it is the callback of UMShareAPI's sign-in calls; the stand-in only ever calls
 * onStart and onError, since no sign-in service is available here.
 */
public interface UMAuthListener {

    int ACTION_AUTHORIZE = 0;
    int ACTION_DELETE = 1;

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (the SDK is not on Maven Central).
 * Here it names the platforms the app signs in with or shares to: Weibo, WeChat chat, WeChat moments.
 */
public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}

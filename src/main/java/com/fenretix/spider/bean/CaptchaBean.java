package com.fenretix.spider.bean;

import com.fenretix.spider.application.base.BaseBrickModel;

/**
 * Reply of POST api/captcha: the captcha image url and the key the typed answer is sent with.
 */
public class CaptchaBean extends BaseBrickModel {

    private static final long serialVersionUID = 2291458731626090174L;
    private String url;
    private String captcha_key;

    public String getUrl() {
        return url;
    }

    public String getCaptcha_key() {
        return captcha_key;
    }
}

package com.fenretix.spider;

import com.fenretix.spider.bean.User;
import com.fenretix.spider.tools.UserUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import apistub.ApiServer;

/**
 * Test helper: a logged-in user, got through the stand-in's real login endpoints (captcha, SMS
 * code, login, push id) and stored as LoginActivity stores it. The stand-in keeps its users for
 * the whole test JVM, so each test should use its own phone number.
 */
public final class TestUsers {

    private static final String API = "http://admin.example/api/";

    private TestUsers() {
    }

    /** Logs the phone's user in (registering it on first use) and stores it. */
    public static User login(String phone) {
        ApiServer.start();
        try {
            JSONObject captcha = call("POST", "captcha", null, "");
            call("GET", null, captcha.getString("url"), null);
            JSONObject sms = call("POST", "captcha/login_sms_by_captcha", null, form("phone", phone,
                    "captcha_key", captcha.getString("captcha_key"), "captcha", ApiServer.captchaText()));
            if (sms.optInt("code") != 200) {
                throw new IllegalStateException("SMS code refused: " + sms);
            }
            JSONObject login = call("POST", "users/login_in_by_token?auth_token=null", null, form("device_type", "android",
                    "imei", "", "phone", phone, "token", ApiServer.lastSmsCode(phone)));
            JSONObject user = login.getJSONArray("items").getJSONObject(0);
            UserUtils.saveUserToSp(user.toString());
            call("PUT", "users/jpush_regist?auth_token=" + user.getString("auth_token"), null, form("registration_id", ""));
            UserUtils.setAny(false);
            return UserUtils.loadUserFromSp();
        } catch (Exception e) {
            throw new IllegalStateException("login of " + phone + " failed", e);
        }
    }

    /**
     * Logs in a user that has submitted channel data (a 小红书 account with its fans count) and/or
     * filled in the profile (nickname, industry, tags), so that has_channel_data and
     * has_information are as asked, then stores it as login(phone) does.
     */
    public static User login(String phone, boolean channelData, boolean information) {
        String token = login(phone).getAuth_token();
        try {
            if (channelData) {
                call("POST", "vests/manage_vest_by_channel?auth_token=" + token, null, form("channel", "小红书", "nick_name", "小蜘蛛"));
                call("POST", "vests/commit_vest_data?auth_token=" + token, null, form("channel", "小红书", "count", "1000"));
            }
            if (information) {
                call("PUT", "kols/identity_info?auth_token=" + token, null, form("nick_name", "小蜘蛛", "good_at", "互联网", "tags", "美妆"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("profile of " + phone + " not set", e);
        }
        return login(phone);
    }

    private static String form(String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return body.toString();
    }

    /** One request to the stand-in; the JSON answer (or null for a non-JSON body). */
    private static JSONObject call(String method, String path, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url != null ? url : API + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new IOException(method + " " + c.getURL() + " answered " + c.getResponseCode());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        String body = bytes.toString("UTF-8");
        if (!body.trim().startsWith("{")) {
            return null;
        }
        JSONObject jo = new JSONObject(body);
        if (jo.has("error")) {
            throw new IOException(method + " " + c.getURL() + ": " + jo.getString("error"));
        }
        return jo;
    }
}

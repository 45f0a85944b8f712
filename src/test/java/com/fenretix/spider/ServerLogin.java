package com.fenretix.spider;

import android.os.Looper;

import com.fenretix.spider.tools.UserUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: signs a phone in at the API stand-in (captcha, SMS code, login) and stores the
 * user as the login screen does; waits for replies delivered on the main looper.
 */
public class ServerLogin {

    /** The user JSON the server returned; it is also the stored, signed-in user. */
    public static JSONObject login(String phone) throws Exception {
        ApiServer.start();
        String key = new JSONObject(post("api/captcha", "")).getString("captcha_key");
        post("api/captcha/login_sms_by_captcha", "phone=" + phone + "&captcha_key=" + key
                + "&captcha=" + ApiServer.captchaText());
        JSONObject user = new JSONObject(post("api/users/login_in_by_token?auth_token=null",
                "device_type=android&phone=" + phone + "&token=" + ApiServer.lastSmsCode(phone)))
                .getJSONArray("items").getJSONObject(0);
        UserUtils.saveUserToSp(user.toString());
        UserUtils.setAny(false);
        return user;
    }

    /** The HTTP status the server answers a profile read with this token. */
    public static int profileStatus(String token) throws Exception {
        return ((HttpURLConnection) new URL("http://admin.example/api/kols/identity_info?auth_token=" + token)
                .openConnection()).getResponseCode();
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

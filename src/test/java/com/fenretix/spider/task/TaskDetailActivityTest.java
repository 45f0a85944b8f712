package com.fenretix.spider.task;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fenretix.spider.R;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.tools.UserUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Proxy;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskDetailActivityTest.ShadowWXAPIFactory.class)
public class TaskDetailActivityTest {

    /** What the share hands to WeChat's SDK (no WeChat here). */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        static BaseReq sent;

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId) {
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) {
                            sent = (BaseReq) args[0];
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    });
        }
    }

    @Before
    public void setUp() {
        ApiServer.start();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TaskDetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("extra.task.id", id);
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    // TEMP until TestUsers lands
    static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://admin.example/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static void login() throws Exception {
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        String key = new JSONObject(post("captcha", "")).getString("captcha_key");
        post("captcha/login_sms_by_captcha", "phone=" + phone + "&captcha_key=" + key + "&captcha=" + ApiServer.captchaText());
        JSONObject user = new JSONObject(post("users/login_in_by_token", "phone=" + phone + "&token=" + ApiServer.lastSmsCode(phone)))
                .getJSONArray("items").getJSONObject(0);
        UserUtils.saveUserToSp(user.toString());
        UserUtils.setAny(false);
    }

    @Test
    public void shareOpensPopupWithTitleAndLink() throws Exception {
        login();
        String token = UserUtils.loadUserFromSp().getAuth_token();
        int uid = UserUtils.loadUserFromSp().getId();
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        assertEquals("http://h5.taskhost.example:200/task_detail/101/" + token + "/0/" + uid, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JsToAndroid"));

        detail.findViewById(R.id.rl_right_task_detail).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg("com.tencent.mm"));
        popup.getContentView().findViewById(R.id.tv_wexin_share_friend).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) ShadowWXAPIFactory.sent;
        assertEquals("优品生活馆微博推广任务，快来领取", req.message.title);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("http://h5.taskhost.example:200/task_detail/101/" + token + "/1/" + uid, mini.webpageUrl);
        assertEquals("pages/task/taskDetail/taskDetail?id=101&userId=" + uid, mini.path);
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://admin.example/files/mission-101.png"));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("DEBUG-I9 " + toast);
        assertTrue(toast, toast.startsWith("图片已保存至："));
        File saved = new File(toast.substring("图片已保存至：".length()));
        assertTrue(saved.getName().endsWith(".png"));
        assertTrue(saved.length() > 100);
    }

    @Test
    public void broadcastsDriveThePage() throws Exception {
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        String[][] cases = {{"action_login", "javascript:Refresh()"},
                {"REFRESH_TASK_DETAIL", "javascript:RefreshTaskDetails()"},
                {"com.fenretix.spider.action.login", "javascript:ReceiveAuthToken(\"null\")"},
                {"PAY_SUCCESS_REFRESH_TASK_DETAIL", "javascript:ShowTaskDetailsBlackCover()"}};
        for (String[] c : cases) {
            detail.sendBroadcast(new Intent(c[0]));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(c[0], c[1], shadowOf(web).getLastLoadedUrl());
        }
        int reloads = shadowOf(web).getReloadInvocations();
        LocalBroadcastManager.getInstance(detail).sendBroadcast(new Intent("NO_PAY_SUCCESS_REFRESH_TASK_DETAIL"));
        LocalBroadcastManager.getInstance(detail).sendBroadcast(new Intent("com.fenretix.spider.action.sample.pay.success"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(reloads + 2, shadowOf(web).getReloadInvocations());
        LocalBroadcastManager.getInstance(detail).sendBroadcast(new Intent("ACTION_GET_MISSION_NOTIFICATION").putExtra("getResult", "ok"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("javascript:getMissionState(\"ok\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareAsksAnonymousToLogIn() {
        TaskDetailActivity detail = open(101);
        assertEquals("http://h5.taskhost.example:200/task_detail/101/null/0/0",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        detail.findViewById(R.id.rl_right_task_detail).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}

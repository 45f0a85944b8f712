/*
 * Robolectric tests of TaskDetailActivity, the WebView screen for one task: the URL it loads,
 * sharing to WeChat, saving a long-pressed image, back handling, and how broadcasts become page
 * calls. ShadowWXAPIFactory replaces the WeChat SDK with a proxy that records the request sent to
 * it, which the share test then reads. The image test serves a PNG from a local HttpServer on port
 * 8081 and checks the saved file's name and size.
 */
package com.fenretix.spider.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        /**
         * The last request passed to sendReq. It is static, overwritten by each send and never
         * reset between tests.
         */
        static BaseReq sent;

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId) {
            // The dynamic proxy implements IWXAPI by hand: sendReq is recorded, methods returning
            // boolean answer true, and every other method returns null.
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

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TaskDetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("extra.task.id", id);
        // setup() runs create, start and resume. Unlike the commit tests, nothing here waits for
        // the page to load.
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    @Test
    public void shareOpensPopupWithTitleAndLink() throws Exception {
        User user = TestUsers.login("13900000901");
        String token = user.getAuth_token();
        int uid = user.getId();
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        // A logged-in user's URL carries the task id, the token, 0 and the user id; the shared
        // link below carries null and 1 in place of the token and 0.
        assertEquals("http://h5.taskhost.example:200/task_detail/101/" + token + "/0/" + uid, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JsToAndroid"));

        detail.findViewById(R.id.rl_right_task_detail).performClick();
        // The share popup appears only after asynchronous work, so the test waits for it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // WeChat is installed only now, before the friend-share tap, so that tap reaches the
        // recording proxy.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        popup.getContentView().findViewById(R.id.tv_wexin_share_friend).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) ShadowWXAPIFactory.sent;
        assertEquals("优品生活馆微博推广任务，快来领取", req.message.title);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        // Others open the shared link: it carries no session of the sharer.
        assertEquals("http://h5.taskhost.example:200/task_detail/101/null/1/" + uid, mini.webpageUrl);
        // The mini-program path carries the task id and the sharer's user id as query parameters.
        assertEquals("pages/task/taskDetail/taskDetail?id=101&userId=" + uid, mini.path);
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        // An image host whose addresses have no file extension
        byte[] png = new URL("http://admin.example/files/mission-101.png").openStream().readAllBytes();
        // The server listens on 8081, the port in the second case's URL, and answers every /img
        // request with the same PNG bytes.
        HttpServer images = HttpServer.create(new InetSocketAddress(8081), 0);
        images.createContext("/img", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        // Each case pairs an image URL with the extension the saved file must have; the URL with
        // no extension is expected to be saved as .jpg.
        String[][] cases = {{"http://admin.example/files/mission-101.png", ".png"}, {"http://h5.app.example:8081/img/101", ".jpg"}};
        for (String[] c : cases) {
            // The toast is reset so the wait below only sees this round's toast.
            ShadowToast.reset();
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, c[0]));
            // Returning true shows the long press was consumed once the save menu appeared.
            assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("图片已保存至："));
            // The saved path is read from the toast after its prefix, and the file must be exactly
            // as long as the bytes served.
            File saved = new File(toast.substring("图片已保存至：".length()));
            assertTrue(saved.getName().endsWith(c[1]));
            assertEquals(png.length, saved.length());
        }
        // stop(0) frees port 8081 without waiting.
        images.stop(0);
    }

    @Test
    public void backLeavesAPageWithoutHistory() {
        TaskDetailActivity detail = open(101);
        // With no page history, both the title bar's back and the back key close the screen.
        detail.findViewById(R.id.rl_left_back).performClick();
        assertTrue(detail.isFinishing());
        TaskDetailActivity again = open(101);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void broadcastsDriveThePage() {
        String token = TestUsers.login("13900000907").getAuth_token();
        TaskDetailActivity detail = open(101);
        WebView web = detail.findViewById(R.id.webView);
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(detail);
        // action, the page call it makes (or null), the reloads it makes
        Object[][] cases = {{"action_login", "javascript:Refresh()", 0},
                {"REFRESH_TASK_DETAIL", "javascript:RefreshTaskDetails()", 0},
                {"com.fenretix.spider.action.login", "javascript:ReceiveAuthToken(\"" + token + "\")", 0},
                {"PAY_SUCCESS_REFRESH_TASK_DETAIL", "javascript:ShowTaskDetailsBlackCover()", 1},
                {"NO_PAY_SUCCESS_REFRESH_TASK_DETAIL", null, 1},
                {"com.fenretix.spider.action.sample.pay.success", null, 1}};
        for (Object[] c : cases) {
            // The URL is reset to about:blank so an action that loads nothing leaves it unchanged,
            // and reloads are counted from this point.
            web.loadUrl("about:blank");
            int reloads = shadowOf(web).getReloadInvocations();
            local.sendBroadcast(new Intent((String) c[0]));
            // Two seconds of idling let delayed tasks posted by the receiver run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals((String) c[0], c[1] == null ? "about:blank" : c[1], shadowOf(web).getLastLoadedUrl());
            assertEquals((String) c[0], reloads + (int) c[2], shadowOf(web).getReloadInvocations());
        }
        // The same receiver hears the app-wide broadcast the screenshot upload sends.
        web.loadUrl("about:blank");
        // This goes through the Context, not LocalBroadcastManager, yet the page still refreshes.
        detail.sendBroadcast(new Intent("action_login"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:Refresh()", shadowOf(web).getLastLoadedUrl());
        local.sendBroadcast(new Intent("ACTION_GET_MISSION_NOTIFICATION").putExtra("getResult", "已领取\n100%完成"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The extra's line break reaches getMissionState escaped as \n inside a JavaScript string.
        assertEquals("getMissionState(\"已领取\\n100%完成\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void shareAsksAnonymousToLogIn() {
        TaskDetailActivity detail = open(101);
        // With no login the URL carries null for the token and 0 for the user id, and the share
        // button opens LoginActivity instead of the popup.
        assertEquals("http://h5.taskhost.example:200/task_detail/101/null/0/0",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        detail.findViewById(R.id.rl_right_task_detail).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}

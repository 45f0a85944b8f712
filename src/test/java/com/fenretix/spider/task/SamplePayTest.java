package com.fenretix.spider.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayAnswer;
import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.person.AddressListActivity;
import com.fenretix.spider.wxapi.WXPayEntryActivity;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SamplePayTest.TitledWebView.class)
public class SamplePayTest {

    /** A WebView whose page title can be set, as the loaded H5 page's title would be. */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        String title;

        @Implementation
        protected String getTitle() {
            return title;
        }
    }

    private TaskDetailActivity detail;

    @After
    public void tearDown() {
        PayAnswer.set(null);
    }

    @Test
    public void chainOpensItsPagesAndBackToTaskDetailClosesIt() throws Exception {
        User user = TestUsers.login("13900001205");
        String address = addAddress(user);
        WebviewBaseActivity.JavaScriptInterface bridge = bridge(detail = open(TaskDetailActivity.class,
                new Intent().putExtra("extra.task.id", 102)));

        bridge.PushToSampleIntroduce("102", "婴儿润肤霜", "规格/50ml", "true");
        assertEquals("http://h5.app.example:200/sampleIntroduce/102/婴儿润肤霜/规格#50ml/true", url(open(detail, SampleIntroduceActivity.class)));

        bridge.PushToConfirmationOfSample("102", "1");
        ConfirmGetSampleActivity confirm = open(detail, ConfirmGetSampleActivity.class);
        assertEquals("http://h5.sample-host.example:200/confirmationOfSample/102/" + user.getAuth_token() + "/1", url(confirm));
        bridge(confirm).PushToCreditCertificationPayDeposit("102", "19.90", address, "1", "押金");
        SelectPayWayActivity select = open(confirm, SelectPayWayActivity.class);
        assertEquals("http://h5.app.example:200/creditCertificationPayDeposit/102/" + user.getAuth_token() + "/19.90/"
                + address + "/1/押金", url(select));

        // Back from the sample address list (its page title names it): it closes, the confirm page reloads.
        bridge(confirm).SamplePushToAddressManager();
        Intent list = next(confirm, AddressListActivity.class);
        assertEquals("sample", list.getStringExtra("address"));
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, list).setup().get();
        int confirmReloads = shadowOf(web(confirm)).getReloadInvocations();
        ((TitledWebView) Shadow.extract(web(addresses))).title = confirm.getString(R.string.manage_address);
        bridge(addresses).BackToTaskDetail();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addresses.isFinishing());
        assertTrue(shadowOf(web(confirm)).getReloadInvocations() > confirmReloads);
        assertFalse(confirm.isFinishing());

        // Back from the confirm page (its title names it): the chain closes, the detail reloads.
        WebView detailWeb = web(detail);
        int reloads = shadowOf(detailWeb).getReloadInvocations();
        ((TitledWebView) Shadow.extract(web(confirm))).title = confirm.getString(R.string.confirm_get_sample);
        bridge(confirm).BackToTaskDetail();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        assertTrue(select.isFinishing());
        assertFalse(detail.isFinishing());
        assertEquals(reloads + 1, shadowOf(detailWeb).getReloadInvocations());
    }

    @Test
    public void payingTheDepositReceivesTheSampleOnlyWhenPaid() throws Exception {
        User user = TestUsers.login("13900001206");
        String address = addAddress(user);
        detail = open(TaskDetailActivity.class, new Intent().putExtra("extra.task.id", 102));
        SelectPayWayActivity select = open(SelectPayWayActivity.class, new Intent().putExtra("taskId", "102")
                .putExtra("payMoney", "19.90").putExtra("addressId", address).putExtra("payType", "1").putExtra("payDesc", "押金"));
        WebviewBaseActivity.JavaScriptInterface bridge = bridge(select);

        Field orderNo = WebviewBaseActivity.class.getDeclaredField("out_trade_no");
        orderNo.setAccessible(true);

        // Alipay here answers unpaid; a cancel is told apart.
        bridge.HandlePingPay("alipay", "102", address, "1", "押金");
        MainLooper.await(() -> select.getString(R.string.buy_failed).equals(ShadowToast.getTextOfLatestToast()));
        PayAnswer.set("6001");
        bridge.HandlePingPay("alipay", "102", address, "1", "押金");
        MainLooper.await(() -> select.getString(R.string.buy_cancel).equals(ShadowToast.getTextOfLatestToast()));

        // Paid: the provider tells the stand-in about the order (the page keeps its number) before
        // the app hears back, so the main looper runs one task at a time until the order exists.
        PayAnswer.set("9000");
        Object before = orderNo.get(select);
        bridge.HandlePingPay("alipay", "102", address, "1", "押金");
        long end = System.currentTimeMillis() + 20000;
        while (orderNo.get(select) == before) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        String order = (String) orderNo.get(select);
        ApiServer.markOrderPaid(order);
        Intent[] paid = new Intent[1];
        MainLooper.await(() -> (paid[0] = next(select, SamplePaySuccessActivity.class)) != null);
        SamplePaySuccessActivity success = Robolectric.buildActivity(SamplePaySuccessActivity.class, paid[0]).setup().get();
        String result = url(success);
        assertTrue(result, result.startsWith("http://h5.app.example:200/creditCertificationPayDepositResult/102/" + order + "/alipay/19.90/"));

        // The result page closes the chain and the detail shows its cover.
        bridge(success).BackToTaskDetailShowBlackCover();
        assertTrue(success.isFinishing());
        assertTrue(select.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("javascript:ShowTaskDetailsBlackCover()", shadowOf(web(detail)).getLastLoadedUrl());
    }

    @Test
    public void weChatPayAnswerOpensThePaidPage() throws Exception {
        User user = TestUsers.login("13900001207");
        String address = addAddress(user);
        SelectPayWayActivity select = open(SelectPayWayActivity.class, new Intent().putExtra("taskId", "102")
                .putExtra("payMoney", "19.90").putExtra("addressId", address).putExtra("payType", "1").putExtra("payDesc", "押金"));
        WebviewBaseActivity.JavaScriptInterface bridge = bridge(select);

        // WeChat Pay needs WeChat on the phone.
        bridge.HandlePingPay("wx", "102", address, "1", "押金");
        assertEquals(select.getString(R.string.weixin_uninstall), ShadowToast.getTextOfLatestToast());

        // With WeChat there, the order is made for WeChat Pay and handed to its SDK.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("0102")};
        shadowOf(select.getPackageManager()).installPackage(wx);
        Field orderNo = WebviewBaseActivity.class.getDeclaredField("out_trade_no");
        orderNo.setAccessible(true);
        bridge.HandlePingPay("wx", "102", address, "1", "押金");
        MainLooper.await(() -> orderNo.get(select) != null);
        JSONObject wxOrder = post("missions/order_status", user, "order_no=" + orderNo.get(select));
        assertEquals("wx", wxOrder.getString("channel"));
        assertEquals("未支付", wxOrder.getString("status"));

        // WeChat answers through WXPayEntryActivity: a cancel opens nothing; paid opens the result page.
        weChatAnswers(-2);
        assertEquals(select.getString(R.string.buy_cancel), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, next(select, SamplePaySuccessActivity.class));
        // A Ping++ "success" answer is checked at the server first: the order is not paid yet.
        shadowOf(select).callOnActivityResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success"));
        MainLooper.await(() -> select.getString(R.string.buy_failed).equals(ShadowToast.getTextOfLatestToast()));
        ApiServer.markOrderPaid((String) orderNo.get(select));
        weChatAnswers(0);
        Intent[] paid = new Intent[1];
        MainLooper.await(() -> (paid[0] = next(select, SamplePaySuccessActivity.class)) != null);
        assertTrue(paid[0].getStringExtra("url").startsWith("102/" + orderNo.get(select) + "/wx/19.90/"));
    }

    /**
     * WeChat opens the app's pay entry with its answer. The SDK refuses an intent not signed by WeChat
     * (the entry closes), so the answer is then handed to onResp as the SDK would.
     */
    private static void weChatAnswers(int errCode) {
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup().get();
        assertTrue(entry.isFinishing());
        entry.onResp(answer);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(BaseApplication.getApplication(), type)).setup().get();
    }

    /** The activity of that type the starter has opened (skipping permission requests). */
    private static <T extends Activity> T open(Activity starter, Class<T> type) {
        return Robolectric.buildActivity(type, next(starter, type)).setup().get();
    }

    /** The starter's next started intent for that screen, or null; other intents are skipped. */
    private static Intent next(Activity starter, Class<?> type) {
        for (Intent intent; (intent = shadowOf(starter).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    private static String url(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    private static WebviewBaseActivity.JavaScriptInterface bridge(Activity page) {
        return (WebviewBaseActivity.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("JsToAndroid");
    }

    /** A shipping address at the stand-in, as the address pages add it; its id. */
    private static String addAddress(User user) throws Exception {
        return post("kols/add_shipping_address", user, "name=" + URLEncoder.encode("小蜘蛛", "UTF-8")
                + "&phone=13900001299&district_code=110101&street=" + URLEncoder.encode("东华门大街1号", "UTF-8"))
                .getJSONArray("items").getJSONObject(0).getString("id");
    }

    /** A form POST to the stand-in as the user; its JSON answer. */
    private static JSONObject post(String path, User user, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/" + path + "?auth_token="
                + user.getAuth_token()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Runs the main looper until the condition holds (answers arrive there), for up to 20 s. */
}

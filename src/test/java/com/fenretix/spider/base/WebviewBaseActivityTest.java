/*
 * Drives the screens built on WebviewBaseActivity under Robolectric. Each test starts the About
 * screen as a host, takes the bridge object registered on its WebView, and calls bridge methods as
 * a page would. It then checks the next started intent, the last loaded URL, the latest popup or a
 * toast. The public helpers launch, web and bridge also start screens from captured intents and
 * reach their WebView and bridge. Where the token matters, TestUsers.login runs before the host
 * starts, because page URLs end in the signed-in user's auth token. The opens helper takes started
 * intents off the host's queue one at a time, so checks must follow bridge calls in the same
 * order.
 */
package com.fenretix.spider.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.activity.AnnounceDetailActivity;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.jpush.OutLinkActivity;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.AboutOurActivity;
import com.fenretix.spider.person.AddressListActivity;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.FirstThirdBindInfoActivity;
import com.fenretix.spider.person.GoodsDetailActivity;
import com.fenretix.spider.person.HelpCenterdActivity;
import com.fenretix.spider.person.IncomeDetailActivity;
import com.fenretix.spider.person.MessageActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.person.SettingActivity;
import com.fenretix.spider.person.SloganEditActivity;
import com.fenretix.spider.person.ThirdBindInfoActivity;
import com.fenretix.spider.task.CommitPictureActivity;
import com.fenretix.spider.task.ConfirmGetSampleActivity;
import com.fenretix.spider.task.GoodsIncomDetailActivity;
import com.fenretix.spider.task.RecommendDetailActivity;
import com.fenretix.spider.task.SampleIntroduceActivity;
import com.fenretix.spider.task.SelectPayWayActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The path every WebView screen shares (page with token, bridge, back arrow, error view) and the
 * JavaScript bridge as a page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewBaseActivityTest {

    /**
     * The toast expected whenever a share reaches the share service in this environment;
     * assertShared compares the latest toast against it.
     */
    private static final String NOT_AVAILABLE = "此环境不提供第三方登录与分享服务";

    /** Starts the screen the intent names, as the system would. */
    public static Activity launch(Intent intent) throws Exception {
        // Resolves the class from the intent's component name, so intents captured from
        // getNextStartedActivity work as well as built ones; asSubclass throws ClassCastException
        // if the component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so on return the layout is
        // inflated and the first page has been requested.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static WebView web(Activity a) {
        // Null if the layout has no view with this id; the cast assumes the view is a WebView.
        return (WebView) a.findViewById(R.id.webView);
    }

    /** The bridge object the screen registered for its page. */
    public static WebviewBaseActivity.JavaScriptInterface bridge(Activity a) {
        // Reads back the object added under the name JsToAndroid; null if none was added, which
        // the assertNotNull checks rely on.
        return (WebviewBaseActivity.JavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("JsToAndroid");
    }

    /** A screen the pages run in: About, which needs no login. */
    private static Activity host() throws Exception {
        // Each call builds a new instance, so no state carries over from an earlier host.
        return launch(new Intent(RuntimeEnvironment.getApplication(), AboutOurActivity.class));
    }

    @Test
    public void screenLoadsWithTokenGoesBackAndReloadsAfterError() throws Exception {
        // Logging in before any screen starts puts this user's token at the end of the income page
        // URL below.
        User user = TestUsers.login("13810100001");
        Activity about = host();
        // This bridge call starts the income screen instead of loading a URL; the started intent
        // is then launched as a real screen.
        bridge(about).PushToInCome();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(IncomeDetailActivity.class.getName(), started.getComponent().getClassName());

        Activity income = launch(started);
        WebView webView = web(income);
        // Also the URL the reload button has to restore, not the later link that fails.
        String page = "http://h5.example:200/balance_account/" + user.getAuth_token();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge(income));

        // The page links on; that page fails to load: the error view with its reload button.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling the client directly stands for the page following a link; the next assert shows
        // the link is loaded in the same WebView.
        client.shouldOverrideUrlLoading(webView, "http://h5.example:200/balance_detail/3");
        assertEquals("http://h5.example:200/balance_detail/3", shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://h5.example:200/balance_detail/3");
        // Robolectric's WebView never loads on its own, so progress is driven to 100 by hand
        // before the error view is read.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        ViewGroup errorBox = (ViewGroup) income.findViewById(R.id.fl_default);
        assertEquals(View.VISIBLE, errorBox.getVisibility());
        assertEquals(income.getString(R.string.default_view_h5_error),
                ((TextView) errorBox.findViewById(R.id.tv_default_tips)).getText().toString());
        // The reload button loads the first page with the token again, not the failed detail link.
        errorBox.findViewById(R.id.btn).performClick();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // A completed load with no error reported in between hides the error box.
        assertEquals(View.GONE, errorBox.getVisibility());

        // Without a network a failed host lookup shows the network error view instead.
        ConnectivityManager cm = (ConnectivityManager) income.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Same error box, different tip: a host lookup failure while offline picks the network
        // error string instead of the page error string.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
        assertEquals(income.getString(R.string.default_view_net_error),
                ((TextView) errorBox.findViewById(R.id.tv_default_tips)).getText().toString());

        // Back goes back in the page while it can, then closes the screen.
        shadowOf(webView).setCanGoBack(true);
        income.findViewById(R.id.rl_left_back).performClick();
        // With canGoBack true the back arrow calls goBack once and leaves the screen open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(income.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        income.findViewById(R.id.rl_left_back).performClick();
        // Once the page has no history the same click finishes the activity.
        assertTrue(income.isFinishing());
    }

    @Test
    public void navigationEntriesOpenTheirScreensWithTheirExtras() throws Exception {
        TestUsers.login("13810100002");
        Activity a = host();
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);
        // The id is passed as a String but arrives as an int extra: "12" becomes 12, which the
        // Object comparison in opens matches against the boxed int.
        js.ClickBanners("12");
        opens(a, TaskDetailActivity.class, "extra.task.id", 12);
        js.PushToTaskDetails("13");
        opens(a, TaskDetailActivity.class, "extra.task.id", 13);
        js.UploadPicture("14");
        opens(a, CommitPictureActivity.class, "extra.task.id", 14);
        js.PushToAnnounCement("公告一", "http://h5.app.example:200/img/a.png");
        // Both arguments travel unchanged, under the keys title and announce.
        opens(a, AnnounceDetailActivity.class, "title", "公告一", "announce", "http://h5.app.example:200/img/a.png");
        js.PushToRealName();
        opens(a, CertificationWebActivity.class);
        js.ShouldBindingChannel();
        opens(a, BindSocialAccountActivity.class);
        // This call and ShouldBindingChannel open the same binding screen.
        js.PushToBindSocial();
        opens(a, BindSocialAccountActivity.class);
        js.ShouldLogin();
        opens(a, LoginActivity.class);
        js.PushToNewsList();
        opens(a, MessageActivity.class);
        js.PushToSample("8");
        opens(a, GoodsDetailActivity.class, "sampleSum", "8");
        js.PushToAddressManager();
        // The address list gets "personal" under the key address here and "sample" from the sample
        // entry below.
        opens(a, AddressListActivity.class, "address", "personal");
        js.SamplePushToAddressManager();
        opens(a, AddressListActivity.class, "address", "sample");
        js.PushToHelpCenter();
        opens(a, HelpCenterdActivity.class);
        js.PushToSetting();
        opens(a, SettingActivity.class);
        js.NoAutomaticBinds("3", "weibo");
        opens(a, FirstThirdBindInfoActivity.class, "id", "3", "channel", "weibo");
        js.firstNoAutomaticBind("4", "douban");
        opens(a, FirstThirdBindInfoActivity.class, "id", "4", "channel", "douban");
        js.ChangedChannelsInfo("5", "zhihu");
        opens(a, ThirdBindInfoActivity.class, "id", "5", "channel", "zhihu");
        js.PushToSampleIntroduce("6", "好物", "a/b", "true");
        // With "true" the url extra joins id, title, path and flag with slashes after the path's
        // own slash becomes '#': "a/b" goes in as "a#b", giving "6/好物/a#b/true".
        opens(a, SampleIntroduceActivity.class, "url", "6/好物/a#b/true");
        js.PushToSampleIntroduce("6", "好物", "a/b", "false");
        // With "false" the title and path are replaced by test and test, giving
        // "6/test/test/false".
        opens(a, SampleIntroduceActivity.class, "url", "6/test/test/false");
        js.PushToConfirmationOfSample("7", "1");
        opens(a, ConfirmGetSampleActivity.class, "id", "7", "type", "1");
        js.PushToCreditCertificationPayDeposit("102", "19.90", "2", "deposit", "押金");
        // All five arguments arrive unchanged as String extras under their own keys.
        opens(a, SelectPayWayActivity.class, "taskId", "102", "payMoney", "19.90", "addressId", "2", "payType", "deposit", "payDesc", "押金");

        // A URL announcement opens in the browser.
        js.PushToAnnounCementUrl("公告二", "http://h5.app.example:200/notice/2");
        // Not an app screen but an ACTION_VIEW intent carrying the URL, so there is no component
        // to check.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h5.app.example:200/notice/2", browser.getDataString());

        // Anonymous: the user's home and the message list ask for a login first.
        UserUtils.logout(a);
        // After logout the same calls that opened screens while signed in open LoginActivity
        // instead.
        js.PushToUserHome();
        opens(a, LoginActivity.class);
        js.PushToNewsList();
        opens(a, LoginActivity.class);
    }

    /** The nine screens the code starts but lacked: each loads its page with its extras and token. */
    @Test
    public void addedScreensLoadTheirPages() throws Exception {
        User user = TestUsers.login("13810100003");
        String token = user.getAuth_token();
        Application app = RuntimeEnvironment.getApplication();
        Activity a = host();
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);
        List<Intent> starts = new ArrayList<>();
        js.PushToUserHome();
        // Each bridge call is followed at once by taking its intent, so starts keeps the same
        // order as pages below.
        starts.add(shadowOf(a).getNextStartedActivity());
        js.PushToIntegral();
        starts.add(shadowOf(a).getNextStartedActivity());
        js.PushToRecomend();
        starts.add(shadowOf(a).getNextStartedActivity());
        js.PushToMyTaskList();
        starts.add(shadowOf(a).getNextStartedActivity());
        js.PushNewBoyTaskList();
        starts.add(shadowOf(a).getNextStartedActivity());
        js.PushToSampleDetail("21", "true");
        starts.add(shadowOf(a).getNextStartedActivity());
        // The push and message routes' intents.
        starts.add(new Intent(app, GoodsIncomDetailActivity.class).putExtra("id", 22));
        starts.add(new Intent(app, RecommendDetailActivity.class).putExtra("id", "23"));
        starts.add(new Intent(app, OutLinkActivity.class).putExtra("url", "http://h5.app.example:200/event/9").putExtra("title", "活动"));
        String h5 = "http://h5.app.example:200";
        // Expected URLs in starts order: new_boy_task_list and the event page carry no token, and
        // sampleDetail puts the id before the token and the flag after it.
        String[] pages = {h5 + "/personal/" + token, h5 + "/integral/" + token, h5 + "/recommendReward/" + token,
                h5 + "/my_task_list/" + token, h5 + "/new_boy_task_list", h5 + "/sampleDetail/21/" + token + "/true",
                h5 + "/goodsIncomeDetails/" + token + "/22", h5 + "/recommendDetails/" + token + "/23", h5 + "/event/9"};
        for (int i = 0; i < pages.length; i++) {
            // Each intent starts a fresh screen, so a failure points to one screen by its index i.
            Activity screen = launch(starts.get(i));
            assertEquals(pages[i], shadowOf(web(screen)).getLastLoadedUrl());
            assertNotNull(bridge(screen));
        }
        // The personal page reloads once the profile or the introduction was saved.
        Activity personal = launch(starts.get(0));
        // Both actions go to the app-wide LocalBroadcastManager; delivery happens on the main
        // looper, hence the idle() before counting.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_PERSONAL_EDIT_SUCCESS"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        // Two reloads, one for each action, so the screen listens to both.
        assertEquals(2, shadowOf(web(personal)).getReloadInvocations());
    }

    @Test
    public void storedItemsCacheAndPhone() throws Exception {
        Activity a = host();
        WebView webView = web(a);
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);
        // SaveItem writes straight to SPUtils; a value with a space and double quotes is read back
        // unchanged.
        js.SaveItem("city", "杭州 \"西湖\"");
        assertEquals("杭州 \"西湖\"", SPUtils.getString("city", ""));
        // GetItem answers by loading a javascript: URL posted to the main looper, which is why
        // idle() runs before the last URL is read.
        js.GetItem("city");
        shadowOf(Looper.getMainLooper()).idle();
        // The value is written as a JavaScript string literal, with each inner double quote
        // escaped by a backslash.
        assertEquals("javascript:ReceiveItem(\"city\",\"杭州 \\\"西湖\\\"\")", shadowOf(webView).getLastLoadedUrl());
        js.GetItem("none");
        shadowOf(Looper.getMainLooper()).idle();
        // A missing key answers with an empty string, not null or undefined.
        assertEquals("javascript:ReceiveItem(\"none\",\"\")", shadowOf(webView).getLastLoadedUrl());
        // The signed-in user's record is not the page's.
        User user = TestUsers.login("13810100016");
        // The key under which the signed-in user is stored; GetItem must not send back text
        // containing the token.
        js.GetItem("com.fenretix.userutils.user");
        shadowOf(Looper.getMainLooper()).idle();
        // The last URL doubles as the failure message, so a leak shows what was sent.
        assertFalse(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains(user.getAuth_token()));
        js.SaveItem("com.fenretix.userutils.user", "{}");
        // Saving "{}" under the same key leaves the stored user and its token in place.
        assertEquals(user.getAuth_token(), UserUtils.loadUserFromSp().getAuth_token());

        // A nested folder is created so ClearCache has to remove a non-empty tree under the app's
        // files dir.
        File cache = new File(a.getFilesDir(), "WebviewCache");
        assertTrue(new File(cache, "page").mkdirs());
        js.ClearCache();
        assertFalse(cache.exists());

        js.CallTel("4008001234");
        // Read from the application's queue of started activities, not the host activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and places no
        // call.
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void kolInfoFromTheServerGoesToTheProfileScreens() throws Exception {
        User user = TestUsers.login("13810100004");
        Activity a = host();
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);
        // With null the bridge fetches the KOL info itself; a dialog may show while the request
        // runs.
        js.HandleKolInfo(null);
        // Polls up to 100 times at 50 ms, about five seconds, running the main looper each time,
        // until no dialog is showing, taken here as the reply having been handled.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        js.PushToUserInfo();
        // The fetched info is passed as a Serializable under extra.kol.info, and its id must be
        // the signed-in user's.
        Bundle b = opens(a, PerfectInfoThreeActivity.class, "personal", "info");
        assertEquals(user.getId(), ((KolInfoBean.ItemsBean) b.getSerializable("extra.kol.info")).id);
        js.PushToIntroduction();
        // The same info reaches the introduction editor under the same key.
        assertEquals(user.getId(), ((KolInfoBean.ItemsBean) opens(a, SloganEditActivity.class).getSerializable("extra.kol.info")).id);
    }

    @Test
    public void sharePopupsCarryTheirLinksToTheShareService() throws Exception {
        User user = TestUsers.login("13810100005");
        Activity a = host();
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);

        // A task share: the Weibo and WeChat moments links wrap the user, task and page.
        js.ShareURL("任务", "快来", "http://h5.app.example:200/task/5", "http://h5.app.example:200/img/5.png", "5");
        View moments = popup().findViewById(R.id.tv_weixin_share_friend_circle);
        List<String> packed = new ArrayList<>();
        // Each held string is decoded as URL-safe Base64 to UTF-8 text, and the list is then
        // searched for the packed user, task and page parameters.
        for (String s : heldBy(moments)) {
            packed.add(new String(Base64.decode(s, Base64.URL_SAFE), "UTF-8"));
        }
        assertTrue(packed.contains("uid=" + user.getId() + "&task_id=5&org_url=http://h5.app.example:200/task/5"));
        // Without the app's package installed, the click stops at a toast.
        moments.performClick();
        assertEquals(a.getString(R.string.weixin_uninstall), ShadowToast.getTextOfLatestToast());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering a package under that name counts as installed; a new popup is then built,
        // this time with a null image URL.
        shadowOf(a.getPackageManager()).installPackage(weixin);
        js.ShareURL("任务", "快来", "http://h5.app.example:200/task/5", null, "5");
        assertShared(popup().findViewById(R.id.tv_weixin_share_friend_circle));

        // The invitation: the user's register link to WeChat.
        js.ClickInviteBtn();
        // The invitation popup reuses the same layout with its own title.
        assertEquals(a.getString(R.string.share_into_weixin), ((TextView) popup().findViewById(R.id.tv_share_pop_title)).getText().toString());
        View friend = popup().findViewById(R.id.tv_wexin_share_friend);
        // The register link ends in the user's id.
        assertTrue(heldBy(friend).contains("http://h5.shareapp.example:200/share_register/" + user.getId()));
        assertShared(friend);

        // A group task share to WeChat groups, with the mini program page when for all platforms.
        js.groupTaskShare("101", "品牌", "微博", "3", "all");
        assertEquals(a.getString(R.string.share_into_weixin_group), ((TextView) popup().findViewById(R.id.tv_share_pop_title)).getText().toString());
        List<String> held = heldBy(popup().findViewById(R.id.tv_wexin_share_friend));
        // Expected link: task id, a null segment, 1, then the user id.
        assertTrue(held.contains("http://h5.shareapp.example:200/task_detail/101/null/1/" + user.getId()));
        // The mini program page path carries the task id and the user id as query parameters.
        assertTrue(held.contains("pages/task/taskDetail/taskDetail?id=101&userId=" + user.getId()));
        assertShared(popup().findViewById(R.id.tv_weixin_share_friend_circle));
    }

    private static View popup() {
        // The latest popup shown anywhere in the app; each share call replaces it, so read it
        // after the call it checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Tapping the button hands the share to the share service, which is not available here. */
    private static void assertShared(View button) {
        // Reset first so the toast read afterwards comes from this click and not an earlier one.
        ShadowToast.reset();
        button.performClick();
        // The toast is posted, so the main looper has to run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
    }

    /** The next screen a started is cls, with these extras (key, value, ...); its extras. */
    private static Bundle opens(Activity a, Class<?> cls, Object... extras) {
        // Takes the next started intent off the queue; a call with no start waiting gets null and
        // fails on getComponent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Extras come in pairs, key then expected value, and an odd count throws
        // ArrayIndexOutOfBoundsException; values compare with equals, so an int extra must be
        // given as an int, not a String.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
        return intent.getExtras();
    }

    /** The texts a share button's listener holds: what it will share is built from them. */
    private static List<String> heldBy(View button) throws Exception {
        View.OnClickListener listener = shadowOf(button).getOnClickListener();
        List<String> texts = new ArrayList<>();
        // Reads every declared field of the listener by reflection, which for a lambda or an inner
        // class includes the values it captured; only Strings are kept.
        for (Field f : listener.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(listener) instanceof String) {
                texts.add((String) f.get(listener));
            }
        }
        return texts;
    }
}

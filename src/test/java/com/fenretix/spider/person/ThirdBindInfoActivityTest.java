/*
 * Tests the three channel-data pages that the bind list opens. Each page loads a URL of token,
 * channel id and channel name. Each page then takes a camera picture, a gallery picture and a shot
 * image, and its CommitSucceed bridge call makes the list reload. The list is always set up first,
 * so its WebView exists and its reloads can be counted. The counts are cumulative, so every test
 * compares before and after. The first-bind page and the input page close on commit, and the
 * first-bind page also closes the edit page it was opened after.
 */
package com.fenretix.spider.person;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.fenretix.spider.person.Pages.bridge;
import static com.fenretix.spider.person.Pages.channel;
import static com.fenretix.spider.person.Pages.handsCameraPicture;
import static com.fenretix.spider.person.Pages.handsGalleryPicture;
import static com.fenretix.spider.person.Pages.handsShotImage;
import static com.fenretix.spider.person.Pages.lastUrl;
import static com.fenretix.spider.person.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FirstThirdBindInfoActivity, ThirdBindInfoActivity and ThirdBindInfoInputActivity: the
 * channel-data pages, the pictures handed to them, and their commit.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdBindInfoActivityTest {

    /**
     * Used both as an extra and as a URL path segment, and as the key for looking up the channel's
     * data.
     */
    private static final String XHS = "小红书";

    /** The bind list that starts these pages and reloads on REFRESH_BIND_DATA. */
    private static BindSocialAccountActivity list() {
        // setupActivity runs the full lifecycle, so the list's WebView is ready and can receive
        // the refresh.
        return Robolectric.setupActivity(BindSocialAccountActivity.class);
    }

    private static int reloads(BindSocialAccountActivity list) {
        // Idles first so a refresh posted to the main looper has run before the reload count is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView(list)).getReloadInvocations();
    }

    @Test
    public void firstBindInfoTakesPicturesAndCommitClosesBothEditPages() throws Exception {
        String token = TestUsers.login("13708084001").getAuth_token();
        BindSocialAccountActivity list = list();
        // This bridge call makes the list start the edit page, which is built from the started
        // intent so that the later commit can close it.
        bridge(list).ChangedChannelsInfo("3", XHS);
        ThirdBindInfoActivity edit = Robolectric.buildActivity(ThirdBindInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // This call starts the first-bind page instead.
        bridge(list).NoAutomaticBinds("3", XHS);
        FirstThirdBindInfoActivity first = Robolectric.buildActivity(FirstThirdBindInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // URL path order: token, channel id, channel name.
        assertEquals("http://h5.app.example:200/FirstThirdBindEdit/" + token + "/3/" + XHS, lastUrl(first));

        handsCameraPicture(first, "thirdbind.jpg");
        handsGalleryPicture(first);
        // The shot image uses the channel's icon_img from the server, so it names a real image.
        handsShotImage(first, channel(token, XHS).getString("icon_img"));

        // Re-binding WeChat goes through the sign-in stand-in, which is not available here.
        PackageInfo weixin = new PackageInfo();
        // Installing this package makes the automatic-bind call find its target app present, so it
        // goes on to sign-in and ends in the unavailable-service toast.
        weixin.packageName = "com.tencent.mm";
        shadowOf(first.getPackageManager()).installPackage(weixin);
        bridge(first).ChangedAutomaticBind("12", "微信");
        ShadowLooper.idleMainLooper();
        assertEquals("此环境不提供第三方登录与分享服务", ShadowToast.getTextOfLatestToast());

        int before = reloads(list);
        // A commit from the first-bind page reloads the list and finishes both itself and the edit
        // page opened before it.
        bridge(first).CommitSucceed();
        assertTrue(reloads(list) > before);
        assertTrue(edit.isFinishing());
        assertTrue(first.isFinishing());
    }

    @Test
    public void bindInfoEditTakesPicturesAndCommitRefreshesTheList() throws Exception {
        String token = TestUsers.login("13708084002").getAuth_token();
        BindSocialAccountActivity list = list();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ThirdBindInfoActivity.class)
                .putExtra("id", "3").putExtra("channel", XHS).putExtra("notification", true);
        ThirdBindInfoActivity fromPush = Robolectric.buildActivity(ThirdBindInfoActivity.class, push).setup().get();
        assertEquals("http://h5.bindsite.example:200/ThirdBindEdit/" + token + "/3/" + XHS + "/noti", lastUrl(fromPush));
        bridge(list).ChangedChannelsInfo("3", XHS);
        ThirdBindInfoActivity edit = Robolectric.buildActivity(ThirdBindInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("http://h5.bindsite.example:200/ThirdBindEdit/" + token + "/3/" + XHS + "/other", lastUrl(edit));

        handsCameraPicture(edit, "thirdbind.jpg");
        handsGalleryPicture(edit);
        handsShotImage(edit, channel(token, XHS).getString("icon_img"));

        // This page takes three arguments for an automatic bind; the channel's app is not
        // installed, so the toast is the weibo_uninstall string.
        bridge(edit).ChangedAutomaticBind("2", "12", "微博");
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.weibo_uninstall), ShadowToast.getTextOfLatestToast());

        int before = reloads(list);
        bridge(edit).CommitSucceed();
        assertTrue(reloads(list) > before);
        // Unlike the other two pages, the edit page stays open after its commit.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void bindInfoInputTakesPicturesAndCommitCloses() throws Exception {
        String token = TestUsers.login("13708084003").getAuth_token();
        BindSocialAccountActivity list = list();
        // The input page is opened directly, not from the list, and the list still reloads on
        // commit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdBindInfoInputActivity.class)
                .putExtra("id", "3").putExtra("channel", XHS);
        ThirdBindInfoInputActivity input = Robolectric.buildActivity(ThirdBindInfoInputActivity.class, intent).setup().get();
        assertEquals("http://h5.app.example:200/thirdBindAndCommitInfo/" + token + "/3/" + XHS, lastUrl(input));

        handsCameraPicture(input, "thirdbindinput.jpg");
        handsGalleryPicture(input);
        handsShotImage(input, channel(token, XHS).getString("icon_img"));

        int before = reloads(list);
        bridge(input).CommitSucceed();
        assertTrue(reloads(list) > before);
        assertTrue(input.isFinishing());
    }
}

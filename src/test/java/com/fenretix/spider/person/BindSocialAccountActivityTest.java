/*
 * Checks BindSocialAccountActivity, a web page listing channels to bind plus a confirm button.
 * Tests call the page's script bridge through Pages.bridge, change server state through Pages.post
 * as the page would, and read the loaded address through Pages.lastUrl. confirm clicks the button
 * and waits for whichever outcome comes first, and each test then asserts which one it was. The
 * posts made before each confirm decide its answer.
 */
package com.fenretix.spider.person;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.tools.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.fenretix.spider.MainLooper.await;
import static com.fenretix.spider.person.Pages.bridge;
import static com.fenretix.spider.person.Pages.lastUrl;
import static com.fenretix.spider.person.Pages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel bind list, its OAuth binds and the completion check against the stand-in's
 * channel list.
 */
@RunWith(RobolectricTestRunner.class)
public class BindSocialAccountActivityTest {

    private static BindSocialAccountActivity open(boolean firstRegister) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindSocialAccountActivity.class);
        intent.putExtra("is_first_register", firstRegister);
        return Robolectric.buildActivity(BindSocialAccountActivity.class, intent).setup().get();
    }

    private static void confirm(BindSocialAccountActivity activity) throws Exception {
        // The toast count and the current dialog are taken first, so the wait can tell a new toast
        // or dialog from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_confirm).performClick();
        // Stops on the activity finishing, one more toast, or a new showing dialog that has a
        // message view.
        await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts
                || (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.md_message) != null));
    }

    @Test
    public void oauthBindsNeedTheAppAndThenTheSignInService() {
        String token = TestUsers.login("13708082001").getAuth_token();
        BindSocialAccountActivity activity = open(false);
        // The page address ends with the user's auth token.
        assertEquals("http://h5.app.example:200/ThirdBindListNew/" + token, lastUrl(activity));

        // The one-argument bind for a channel whose app is not installed only toasts
        // weibo_uninstall.
        bridge(activity).AutomaticBind("微博");
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.weibo_uninstall), ShadowToast.getTextOfLatestToast());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package under that name makes the app check pass, so the two-argument bind
        // goes on to the sign-in service, which this environment refuses with a toast. Nothing is
        // started.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        bridge(activity).AutomaticBind("1", "微信");
        ShadowLooper.idleMainLooper();
        assertEquals("此环境不提供第三方登录与分享服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmInFirstRegisterChecksTheChannelList() throws Exception {
        String token = TestUsers.login("13708082002").getAuth_token();
        BindSocialAccountActivity activity = open(true);

        confirm(activity);
        // With nothing bound, confirm toasts please_least_bind_one and the page stays open.
        assertEquals(activity.getString(R.string.please_least_bind_one), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Binding one channel on the server moves confirm to its next check, a message dialog
        // asking for channel data.
        post("vests/manage_vest_by_channel", token, "channel=" + URLEncoder.encode("知乎", "UTF-8") + "&nick_name=zh");
        confirm(activity);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_message);
        assertEquals(activity.getString(R.string.please_commit_data), message.getText().toString());
        assertFalse(activity.isFinishing());

        // The H5 page submits the channel data.
        post("vests/commit_vest_data", token, "channel=" + URLEncoder.encode("知乎", "UTF-8") + "&count=500");
        // The saved user still has no channel data; the following confirm reads the server's
        // channel list and updates the flag.
        assertFalse(UserUtils.loadUserFromSp().has_channel_data);
        confirm(activity);
        assertTrue(activity.isFinishing());
        assertTrue(UserUtils.loadUserFromSp().has_channel_data);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // In first registration the flow continues to PerfectInfoThreeActivity in complete mode.
        assertEquals(PerfectInfoThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("complete", next.getStringExtra("personal"));
    }

    @Test
    public void backOutsideFirstRegisterClosesOnceDataIsIn() throws Exception {
        TestUsers.login("13708082003", true, false);
        BindSocialAccountActivity activity = open(false);
        // Back outside first registration finishes without starting another page for this account.
        activity.findViewById(R.id.rl_left_back).performClick();
        await(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

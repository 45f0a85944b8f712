/*
 * Drives the bind popup and the nickname dialog from start to finish. A message passed to the page
 * bridge's HandelBindError opens a popup whose platform entries follow the names in angle
 * brackets. Tapping an entry swaps the popup for a nickname dialog. Each bind attempt is judged
 * both by its toast and by the channel record read back with the user's token. The last test
 * checks that two dialogs from showMdDialog close independently. The helpers wait on toast counts
 * rather than fixed delays, because a bind's answer arrives after the tap returns.
 */
package com.fenretix.spider.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.person.BindSocialAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.fenretix.spider.MainLooper.await;
import static com.fenretix.spider.person.Pages.bridge;
import static com.fenretix.spider.person.Pages.channel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bind popup a WebView page opens through HandelBindError, and the nickname binds.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Calls the bridge as page script would, then idles the main looper so work it queued there
     * runs before the latest popup is read. The assertion fails at once if nothing opened.
     */
    private static PopupWindow bindError(BindSocialAccountActivity activity, String message) {
        bridge(activity).HandelBindError(message);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Counts the toasts before the tap, so the wait ends only on a toast from this tap and not on
     * an earlier one with the same text.
     */
    private static void bindNow(Dialog dialog, String nickname) throws Exception {
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(nickname);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btn_bind_now).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void nicknameBindReachesTheChannelList() throws Exception {
        String token = TestUsers.login("13708083001").getAuth_token();
        BindSocialAccountActivity activity = Robolectric.setupActivity(BindSocialAccountActivity.class);

        // Only the bracketed names decide which entries show: four are listed, so both unlisted
        // entries stay gone.
        PopupWindow popup = bindError(activity, "请先绑定<小红书,豆瓣,知乎,蜜芽>后再领取");
        View content = popup.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.tv_weixin).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.tv_weibo).getVisibility());
        for (int id : new int[]{R.id.tv_xiaohongshu, R.id.tv_douban, R.id.tv_zhihu, R.id.tv_miya}) {
            assertEquals(View.VISIBLE, content.findViewById(id).getVisibility());
        }
        // Choosing an entry closes the popup and opens a dialog whose tips text is the one for
        // that platform.
        content.findViewById(R.id.tv_douban).performClick();
        assertFalse(popup.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bind_douban_tips), ((TextView) dialog.findViewById(R.id.tv_bind_tips)).getText().toString());

        // A nickname of only spaces counts as empty: the toast asks for a nickname and the server
        // record stays unbound.
        bindNow(dialog, "  ");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(channel(token, "豆瓣").getBoolean("is_binding_vest"));

        // A real nickname closes the dialog and is stored as the channel's nick_name.
        bindNow(dialog, "豆瓣小蜘蛛");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        JSONObject douban = channel(token, "豆瓣");
        assertTrue(douban.getBoolean("is_binding_vest"));
        assertEquals("豆瓣小蜘蛛", douban.getString("nick_name"));

        // The same channel again: the stand-in refuses and the dialog stays.
        bindError(activity, "<豆瓣>").getContentView().findViewById(R.id.tv_douban).performClick();
        // Read again because this tap opened a new dialog; the one kept from the first bind was
        // dismissed.
        dialog = ShadowDialog.getLatestDialog();
        bindNow(dialog, "另一个");
        assertEquals("豆瓣已绑定，请勿重复绑定", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused rebind leaves the first nickname on the server.
        assertEquals("豆瓣小蜘蛛", channel(token, "豆瓣").getString("nick_name"));
    }

    /**
     * The weixin entry closes the popup and ends in a failure toast, whose text says third-party
     * sign-in is not offered here.
     */
    @Test
    public void weixinInThePopupMeetsTheSignInStandIn() {
        TestUsers.login("13708083002");
        BindSocialAccountActivity activity = Robolectric.setupActivity(BindSocialAccountActivity.class);
        PopupWindow popup = bindError(activity, "<微信>");
        popup.getContentView().findViewById(R.id.tv_weixin).performClick();
        // The sign-in attempt reports through the main thread, so the looper is idled before the
        // popup and toast are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals("授权失败：此环境不提供第三方登录与分享服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMdDialogsButtonsCloseThatDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two dialogs are open at once. Tapping the first one's positive button must dismiss that
        // dialog, not the latest one shown.
        DialogUtils.showMdDialog(activity, null, "第一个", null, null, null);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogUtils.showMdDialog(activity, null, "第二个", null, null, null);
        Dialog second = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.md_positive).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }
}

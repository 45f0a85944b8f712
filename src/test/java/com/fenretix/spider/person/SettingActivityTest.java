/*
 * Tests the settings screen as it is reached from the personal page: the cache size and its
 * clearing through a confirm dialog, the rows that open the agreement, privacy and about pages,
 * and logout. openSettings keeps the personal activity in a field so that the logout test can
 * check that it closes too. Cache files are written before settings opens, because the size is
 * already shown right after setup. The logout test also checks that the server stops accepting the
 * old token and that one logout broadcast is sent.
 */
package com.fenretix.spider.person;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.tools.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Set only by openSettings; null until a test has called it.
     */
    private PersonalActivity personal;

    /** Settings as the personal page's bridge call PushToSetting() opens it. */
    private SettingActivity openSettings() {
        // setup() runs the full lifecycle, so the WebView and its JsToAndroid interface are
        // registered before the bridge call.
        personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        WebView web = (WebView) personal.findViewById(R.id.webView);
        ((WebviewBaseActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JsToAndroid")).PushToSetting();
        // getNextStartedActivity removes the intent from the queue; settings is built from that
        // exact intent.
        Intent intent = shadowOf(personal).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void cacheIsShownAndClearedAndRowsOpenTheirPages() throws Exception {
        TestUsers.login("13900001201");
        Context app = BaseApplication.getApplication();
        // The image disk cache and the WebviewCache directory are the two places the screen
        // measures and clears.
        File glide = new File(app.getCacheDir(), "image_manager_disk_cache");
        File web = new File(app.getFilesDir(), "WebviewCache");
        // 2048 bytes shows as "2.0KB"; the 100-byte web file is also present, and the label still
        // reads 2.0KB.
        write(new File(glide, "a.0"), 2048);
        write(new File(web, "page"), 100);
        SettingActivity setting = openSettings();
        TextView cache = (TextView) setting.findViewById(R.id.tv_cache);
        assertEquals("2.0KB", cache.getText().toString());

        setting.findViewById(R.id.rl_clear_cache).performClick();
        // md_positive is the confirm button of the latest dialog; cancel is md_negative in the
        // logout test.
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        assertEquals("已清除2.0KB缓存", ShadowToast.getTextOfLatestToast());
        // After clearing, the label reads "0KB" with no decimal.
        assertEquals("0KB", cache.getText().toString());
        assertFalse(new File(glide, "a.0").exists());
        // The whole web cache directory is gone, not only its file.
        assertFalse(web.exists());
        // A second clear with nothing left shows the no-cache toast instead of an amount.
        setting.findViewById(R.id.rl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        assertEquals(setting.getString(R.string.no_cache_data), ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.rl_user_protocol).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isUserAgreement", false));
        setting.findViewById(R.id.rl_privacy).performClick();
        // getBooleanExtra defaults to true here, so a pass proves the privacy row sets the flag to
        // false explicitly.
        assertFalse(shadowOf(setting).getNextStartedActivity().getBooleanExtra("isUserAgreement", true));
        setting.findViewById(R.id.rl_about_our).performClick();
        assertEquals(AboutOurActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rl_left_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void logoutAfterConfirmSignsOutAndClosesTheScreens() throws Exception {
        // The token is kept so the server can be asked afterwards whether it still accepts it.
        String token = TestUsers.login("13900001202").getAuth_token();
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(BaseApplication.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.fenretix.spider.action.logout"));
        SettingActivity setting = openSettings();

        setting.findViewById(R.id.btn_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.sure_logout), ((TextView) confirm.findViewById(R.id.md_message)).getText().toString());
        // Cancelling leaves the user state untouched: isAny() stays false and the screen stays
        // open.
        confirm.findViewById(R.id.md_negative).performClick();
        assertFalse(UserUtils.isAny());
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.btn_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        // After confirming, isAny() turns true and both the personal page and settings finish.
        assertTrue(UserUtils.isAny());
        assertTrue(personal.isFinishing());
        assertTrue(setting.isFinishing());
        // Polls until the identity endpoint answers 401 for the old token, meaning the logout
        // reached the server.
        MainLooper.await(() -> status("http://admin.example/api/kols/identity_info?auth_token=" + token) == 401);
        // The logout broadcast is delivered through the main looper, so it is idled before
        // checking that exactly one arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }

    /**
     * Creates any missing parent directories and fills the file with size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * A plain connection whose response code is the HTTP status, such as 401 for a rejected token.
     */
    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}

/*
 * Robolectric tests that launch the person WebView screens and check the URL each one loads. Each
 * URL is built from a fixed host, the extras the screen was given and the signed-in user's auth
 * token. Each test first logs in a test user so that a token exists. The address list test drives
 * back handling by setting what the shadow WebView reports as the page title, then counts
 * REFRESH_ADDRESS_ACTION local broadcasts to show that only leaving the list page itself asks for
 * a reload. The launch, web and bridge helpers come from WebviewBaseActivityTest.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.fenretix.spider.base.WebviewBaseActivityTest.bridge;
import static com.fenretix.spider.base.WebviewBaseActivityTest.launch;
import static com.fenretix.spider.base.WebviewBaseActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person WebView screens whose pages are built from their own extras. */
@RunWith(RobolectricTestRunner.class)
public class PersonWebScreensTest {

    /**
     * Launches the screen, takes its WebView and returns the last URL handed to that WebView's
     * shadow, which is the page built at creation.
     */
    private static String loaded(Intent intent) throws Exception {
        return shadowOf(web(launch(intent))).getLastLoadedUrl();
    }

    @Test
    public void pagesCarryVersionSumWithdrawalAndToken() throws Exception {
        // The logged-in user's token appears as a path segment in the goods and withdraw URLs
        // below.
        User user = TestUsers.login("13810100006");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://h5.app.example:200/about/2.1.0", loaded(new Intent(app, AboutOurActivity.class)));
        assertEquals("http://h5.example:200/helpCenter", loaded(new Intent(app, HelpCenterdActivity.class)));
        // The sampleSum extra is copied as text ("36.50") into the path ahead of the token.
        assertEquals("http://h5.app.example:200/goodsIncomeList/36.50/" + user.getAuth_token(),
                loaded(new Intent(app, GoodsDetailActivity.class).putExtra("sampleSum", "36.50")));
        // The withdraw id is an int extra, and in its URL the token comes before the id
        // (".../token/31"), the reverse of the goods page order.
        Activity withdraw = launch(new Intent(app, WithdrawDetailActivity.class).putExtra("extra.withdraw.id", 31));
        assertEquals("http://h5.app.example:200/withdrawDetails/" + user.getAuth_token() + "/31", shadowOf(web(withdraw)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.withdraw_detail), ((TextView) withdraw.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void leavingTheAddressPageAsksForAddressReload() throws Exception {
        User user = TestUsers.login("13810100007");
        Application app = RuntimeEnvironment.getApplication();
        // Holds the actions the receiver sees; the count is cumulative across the three screens
        // below.
        final List<String> sent = new ArrayList<>();
        // Registered on LocalBroadcastManager, so only local broadcasts with this action are
        // counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("REFRESH_ADDRESS_ACTION"));

        // The "address" extra becomes the last path segment of the list URL.
        Activity a = launch(new Intent(app, AddressListActivity.class).putExtra("address", "sample"));
        WebView webView = web(a);
        assertEquals("http://h5.app.example:200/addressList/" + user.getAuth_token() + "/sample", shadowOf(webView).getLastLoadedUrl());

        // On the edit page (another title) back goes back in the page only.
        title(webView, "编辑地址");
        // With a title other than the list's and history to go back to, the back button must go
        // back inside the page, so nothing is sent and the screen stays open.
        shadowOf(webView).setCanGoBack(true);
        a.findViewById(R.id.rl_left_back).performClick();
        // LocalBroadcastManager delivers through the main looper, so it is idled before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        assertFalse(a.isFinishing());

        // Leaving the address list itself tells the sample screen to reload the addresses.
        title(webView, a.getString(R.string.manage_address));
        shadowOf(webView).setCanGoBack(false);
        a.findViewById(R.id.rl_left_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertTrue(a.isFinishing());

        // The "personal" extra and the hardware back key take the same path, which raises the
        // total to 2.
        Activity b = launch(new Intent(app, AddressListActivity.class).putExtra("address", "personal"));
        title(web(b), b.getString(R.string.manage_address));
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        assertTrue(b.isFinishing());

        // The page's own way back to the task.
        Activity c = launch(new Intent(app, AddressListActivity.class).putExtra("address", "sample"));
        title(web(c), c.getString(R.string.manage_address));
        // The page's bridge call is the third way out and raises the total to 3.
        bridge(c).BackToTaskDetail();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sent.size());
        assertTrue(c.isFinishing());
    }

    /** The page's document.title; Robolectric's WebView reports it from this field. */
    private static void title(WebView webView, String title) {
        // ReflectionHelpers.setField throws if the shadow has no field of this name, so a
        // Robolectric change shows up here as a reflection error.
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", title);
    }
}

/*
 * Starts MainActivity with the extras LaunchActivity gives it and checks the first-run agreement
 * dialog, the version update dialog, the server-error page with retry, JPush messages, the login
 * broadcast and back twice to exit. Requests go to ApiServer, whose published version and service
 * status last for the whole test JVM, so tests that change them set them back in finally.
 * MainLooper.await keeps running the main looper until a condition holds, for states reached only
 * once a server answer has been handled. Tests not about the agreement store
 * IS_SHOW_AGREEMENT_DIALOG first so that dialog is never shown.
 */
package com.fenretix.spider.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.person.UserAgreementActivity;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UIHelper;
import com.fenretix.spider.tools.version.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity as LaunchActivity starts it. */
    private static ActivityController<MainActivity> home() {
        // A null "flag" and a true update flag copy LaunchActivity's intent; the controller is
        // only built, so each test picks the lifecycle steps.
        Intent intent = new Intent(BaseApplication.getApplication(), MainActivity.class)
                .putExtra("flag", (String) null).putExtra("app.config.update", true);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    @Test
    public void firstRunAgreementThenUpdateCheckAndHomePage() throws Exception {
        User user = TestUsers.login("13900000301");
        // Publishing 2.2.0 with its note is what makes the update check show an UpdateDialog with
        // that text.
        ApiServer.publishVersion("2.2.0", null, "新版本说明");
        try {
            // Only create runs at first, so the home URL with the user's token appended is already
            // loaded before start and resume.
            ActivityController<MainActivity> controller = home().create();
            MainActivity main = controller.get();
            WebView web = (WebView) main.findViewById(R.id.webView);
            assertEquals("http://h5.app.example:200/home/" + user.getAuth_token(), shadowOf(web).getLastLoadedUrl());
            controller.start().resume().visible();

            Dialog agreement = ShadowDialog.getLatestDialog();
            assertTrue(agreement.isShowing());
            Spanned text = (Spanned) ((TextView) agreement.findViewById(R.id.tv_agree_content)).getText();
            // The agreement text holds two clickable spans; the one covering character 15 opens
            // the privacy page (isUserAgreement false) and the one covering character 25 the user
            // agreement. The WebView is passed only as the clicked view.
            text.getSpans(15, 16, ClickableSpan.class)[0].onClick(web);
            Intent privacy = shadowOf(main).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), privacy.getComponent().getClassName());
            assertFalse(privacy.getBooleanExtra("isUserAgreement", true));
            text.getSpans(25, 26, ClickableSpan.class)[0].onClick(web);
            assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isUserAgreement", false));

            // Agreeing closes the dialog and stores the preference, and only then does the update
            // check run, hence the await.
            agreement.findViewById(R.id.tv_agree_btn).performClick();
            assertFalse(agreement.isShowing());
            assertTrue(SPUtils.getBoolean(main, "IS_SHOW_AGREEMENT_DIALOG", false));
            MainLooper.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("新版本说明", ((TextView) update.findViewById(R.id.update_version_content)).getText().toString());
            update.dismiss();

            // Agreed once: the next start goes straight to the update check.
            home().setup();
            // The newest dialog of the second start has no agreement text, so it is the update
            // dialog and the stored agreement was honoured.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree_content) == null);
        } finally {
            ApiServer.publishVersion("2.1.0", null, "首个版本");
        }
    }

    @Test
    public void serverErrorPageRetries() throws Exception {
        User user = TestUsers.login("13900000302");
        SPUtils.saveBoolean(BaseApplication.getApplication(), "IS_SHOW_AGREEMENT_DIALOG", true);
        // A 502 status makes the page's server request fail, which brings up the server-error
        // view.
        ApiServer.setServiceStatus(502);
        try {
            MainActivity main = home().setup().get();
            View error = main.findViewById(R.id.fl_serve_error);
            // Checks for the retry button too, since the error view must be visible and filled in
            // before it can be clicked.
            MainLooper.await(() -> error.getVisibility() == View.VISIBLE && error.findViewById(R.id.btn) != null);
            assertEquals(main.getString(R.string.default_view_server_error),
                    ((TextView) error.findViewById(R.id.tv_default_tips)).getText().toString());

            // The status goes back to 200 before the retry, so the retry succeeds, hides the error
            // view and reloads the home URL.
            ApiServer.setServiceStatus(200);
            error.findViewById(R.id.btn).performClick();
            MainLooper.await(() -> error.getVisibility() == View.GONE);
            WebView web = (WebView) main.findViewById(R.id.webView);
            assertEquals("http://h5.app.example:200/home/" + user.getAuth_token(), shadowOf(web).getLastLoadedUrl());
        } finally {
            ApiServer.setServiceStatus(200);
        }
    }

    @Test
    public void pushesAndLoginReachThePageAndBackTwiceLeaves() throws Exception {
        User user = TestUsers.login("13900000303");
        SPUtils.saveBoolean(BaseApplication.getApplication(), "IS_SHOW_AGREEMENT_DIALOG", true);
        MainActivity main = home().setup().get();
        WebView web = (WebView) main.findViewById(R.id.webView);

        // Two ordinary pushes are stored unread and counted for the page.
        push("m1", "{\"type\":\"commission\",\"id\":\"3\"}", "佣金已到账");
        push("m2", "{\"type\":\"commission\",\"id\":\"4\"}", "佣金已到账");
        // Count "2" comes from the two commission pushes m1 and m2, passed to the page's
        // JavaScript counter.
        assertEquals("javascript:HandelAccountNewsCount(\"2\")", shadowOf(web).getLastLoadedUrl());

        // A commission push runs in the marquee for six seconds.
        push("m3", "{\"type\":\"commission_to_kol\"}", "小蜘蛛获得了佣金");
        View lamp = main.findViewById(R.id.ll_horse_lamp);
        assertEquals(View.VISIBLE, lamp.getVisibility());
        assertEquals("小蜘蛛获得了佣金", ((TextView) main.findViewById(R.id.tv_lamp)).getText().toString());
        // Six seconds of fake time end the marquee and hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, lamp.getVisibility());

        UIHelper.sendLoginBroad(main);
        // The token reaches the page within 100 ms of the login broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:ReceiveAuthToken(\"" + user.getAuth_token() + "\")", shadowOf(web).getLastLoadedUrl());

        main.onBackPressed();
        // The first back only shows the key_stop toast and leaves the process alive; the second,
        // right after, kills it.
        assertEquals(main.getString(R.string.key_stop), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A JPush custom message, as the push service broadcasts it to the app. */
    private static void push(String id, String extras, String message) {
        // Action, category, package and extra keys are those the JPush SDK uses for a custom
        // message; setPackage keeps the broadcast inside the app.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.fenretix.spider")
                .setPackage(BaseApplication.getApplication().getPackageName())
                .putExtra("cn.jpush.android.TITLE", "消息").putExtra("cn.jpush.android.MESSAGE", message)
                .putExtra("cn.jpush.android.EXTRA", extras).putExtra("cn.jpush.android.MSG_ID", id);
        BaseApplication.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast to the app's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive there), for up to 20 s. */
}

/*
 * Exercises LoginActivity against ApiServer, which is started before each test. The tests cover
 * phone entry, the picture captcha dialog, the SMS code, the login call and where the app goes
 * afterwards. Each step that waits on a server answer goes through MainLooper.await; checks that
 * depend only on the UI run right after the click. requestSms, editor, type and isShown locate and
 * drive the captcha dialog. logIn chains them with the SMS code into one successful login.
 */
package com.fenretix.spider.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.tools.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt in setUp for each test; loginRoutesByProfileState replaces it after a logout.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        // Started before the activity is built, so every request the test triggers gets an answer.
        ApiServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void newUserLogsInAndIsSentToBindChannels() throws Exception {
        // Granted up front because login is refused without the phone-state permission, as
        // mistakesAreRefusedAndCleared shows.
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String phone = "13900000201";
        View captcha = requestSms(phone);
        assertNotNull(((ImageView) captcha.findViewById(R.id.iv_captcha_picture)).getDrawable());
        type(captcha, ApiServer.captchaText());
        // Success has two signs together: the server has recorded an SMS code for this phone, and
        // the captcha dialog has left the window.
        MainLooper.await(() -> ApiServer.lastSmsCode(phone) != null && !isShown(captcha));
        // The get-code button then shows a countdown and stays disabled.
        assertEquals("60s后重新获取", ((TextView) login.findViewById(R.id.btn_get_code)).getText().toString());
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());

        ((EditText) login.findViewById(R.id.xedt_input_msg_code)).setText(ApiServer.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        MainLooper.await(() -> login.isFinishing());

        // isAny is false once the login is saved, while the refused logins in
        // mistakesAreRefusedAndCleared leave it true. The saved user carries the phone.
        assertFalse(UserUtils.isAny());
        assertEquals(phone, UserUtils.loadUserFromSp().getPhone());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BindSocialAccountActivity.class.getName(), next.getComponent().getClassName());
        // A first registration continues to channel binding with is_first_register set.
        assertTrue(next.getBooleanExtra("is_first_register", false));
    }

    @Test
    public void mistakesAreRefusedAndCleared() throws Exception {
        String phone = "13900000202";
        ((EditText) login.findViewById(R.id.xedt_input_phone_number)).setText("1390000");
        login.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A wrong captcha (606) toasts, fetches a new one and empties the boxes.
        View captcha = requestSms(phone);
        ImageView image = (ImageView) captcha.findViewById(R.id.iv_captcha_picture);
        Object first = image.getDrawable();
        // Picks a text certain to differ from the real captcha, so the server rejects it.
        type(captcha, ApiServer.captchaText().equals("2222") ? "3333" : "2222");
        MainLooper.await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A different drawable instance, compared by reference to the first, shows that a new
        // captcha was fetched.
        MainLooper.await(() -> image.getDrawable() != null && image.getDrawable() != first);
        // The captcha input is cleared for another try while the dialog stays open.
        assertEquals("", editor(captcha).getText().toString());
        assertTrue(isShown(captcha));
        type(captcha, ApiServer.captchaText());
        MainLooper.await(() -> ApiServer.lastSmsCode(phone) != null && !isShown(captcha));

        // Without the agreement box, then without the phone-state permission, nothing is sent.
        EditText code = (EditText) login.findViewById(R.id.xedt_input_msg_code);
        code.setText("000000");
        // The first click unticks the agreement box, so login toasts and stops; the second click
        // ticks it again.
        login.findViewById(R.id.rb_user_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.rb_user_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // Without the permission, login opens a dialog whose title mentions the phone permission.
        // Its positive button opens the app's system settings page.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.md_title)).getText().toString().contains("电话权限"));
        ask.findViewById(R.id.md_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());

        // A wrong SMS code (612) toasts and empties the field.
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String right = ApiServer.lastSmsCode(phone);
        // Picks a six-digit code certain to differ from the one the server sent.
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        MainLooper.await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());
        // After the refusal the login button is usable again and isAny is still true.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(UserUtils.isAny());
    }

    @Test
    public void loginRoutesByProfileState() throws Exception {
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each account is created through TestUsers and logged out again, so logIn signs in to an
        // existing account for that phone. The two flag pairs lead to different routes.
        TestUsers.login("13900000203", true, false);
        UserUtils.logout(login);
        logIn("13900000203");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PerfectInfoThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("complete", next.getStringExtra("personal"));

        TestUsers.login("13900000204", true, true);
        UserUtils.logout(login);
        // The first activity finished during logIn, so a fresh one is built for the second login.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn("13900000204");
        // With the second flag pair, login starts nothing and only saves the user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("13900000204", UserUtils.loadUserFromSp().getPhone());
    }

    /**
     * Same steps as newUserLogsInAndIsSentToBindChannels without its checks. It waits for the
     * captcha dialog to close, then for the activity to finish after login.
     */
    private void logIn(String phone) throws Exception {
        View captcha = requestSms(phone);
        type(captcha, ApiServer.captchaText());
        MainLooper.await(() -> !isShown(captcha));
        ((EditText) login.findViewById(R.id.xedt_input_msg_code)).setText(ApiServer.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        MainLooper.await(() -> login.isFinishing());
    }

    /** Types the phone, taps "get code" and waits for the captcha image; the dialog's content. */
    private View requestSms(String phone) throws Exception {
        ((EditText) login.findViewById(R.id.xedt_input_phone_number)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        View captcha = null;
        // Keeps the last dialog that is still showing and holds the captcha view; getRootView
        // returns that dialog's whole content. If none matches, captcha stays null and the next
        // line fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.ccv_code_view) != null) {
                captcha = d.findViewById(R.id.ccv_code_view).getRootView();
            }
        }
        final ImageView image = (ImageView) captcha.findViewById(R.id.iv_captcha_picture);
        // The image comes from the server, so the dialog is returned only after it has a drawable.
        MainLooper.await(() -> image.getDrawable() != null);
        return captcha;
    }

    private static EditText editor(View captcha) {
        // Relies on the input being child 1 of the captcha view.
        return (EditText) ((ViewGroup) captcha.findViewById(R.id.ccv_code_view)).getChildAt(1);
    }

    private static void type(View captcha, String text) {
        editor(captcha).setText(text);
    }

    private static boolean isShown(View captcha) {
        // A dismissed dialog's views detach from the window, so this tells whether the captcha
        // dialog is still open.
        return captcha.isAttachedToWindow();
    }

    /** Runs the main looper until the condition holds (answers arrive there), for up to 20 s. */
}

/*
 * Follows one user through the stored-login cycle. With nothing saved, isAny is true and no token
 * loads. After a login, the in-memory user, the user loaded from preferences and the raw saved
 * JSON all agree on the token. Logout resets the saved JSON to an empty object, sends one local
 * logout broadcast and leaves the server answering 401 for the old token.
 */
package com.fenretix.spider.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    /** The HTTP status the server answers a profile read with this token. */
    private static int profileStatus(String token) throws Exception {
        // Opens a plain HTTP connection with the token as a query parameter and reads only the
        // status code, so a 401 marks a token the server no longer takes.
        return ((HttpURLConnection) new URL("http://admin.example/api/kols/identity_info?auth_token=" + token)
                .openConnection()).getResponseCode();
    }

    @Test
    public void loginIsKeptUntilLogout() throws Exception {
        Context app = BaseApplication.getApplication();
        final List<String> actions = new ArrayList<>();
        // Registered before logout, so the broadcast it sends is counted; the filter passes only
        // the logout action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("com.fenretix.spider.action.logout"));

        assertTrue(UserUtils.isAny());
        assertNull(UserUtils.loadUserFromSp().getAuth_token());

        // Saved and then marked signed in, as the login screen does.
        User saved = TestUsers.login("13900000021");
        final String token = saved.getAuth_token();
        assertEquals(saved.getId(), UserUtils.user.getId());
        User user = UserUtils.loadUserFromSp();
        assertEquals(token, user.getAuth_token());
        assertFalse(user.isAny());
        assertFalse(UserUtils.isAny());
        // Screens edit the stored JSON in place through SPUtils under the same key.
        assertTrue(SPUtils.getString("com.fenretix.userutils.user", "{}").contains(token));

        UserUtils.logout(app);
        assertTrue(UserUtils.isAny());
        assertTrue(UserUtils.loadUserFromSp().isAny());
        assertNull(UserUtils.loadUserFromSp().getAuth_token());
        assertEquals("{}", SPUtils.getString("com.fenretix.userutils.user", "{}"));
        // Waits for the server to reject the token, since the server-side logout may finish after
        // logout returns. The assertion then confirms the final status.
        MainLooper.await(() -> profileStatus(token) == 401);
        assertEquals(401, profileStatus(token));
        // Exactly one logout broadcast, so a logout that sent it twice would fail here.
        assertEquals(1, actions.size());
    }
}

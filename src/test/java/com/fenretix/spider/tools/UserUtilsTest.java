package com.fenretix.spider.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void loginIsKeptUntilLogout() {
        Context app = BaseApplication.getApplication();
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("com.fenretix.spider.action.logout"));

        assertTrue(UserUtils.isAny());
        assertNull(UserUtils.loadUserFromSp().getAuth_token());

        // What LoginActivity does: save the server's user, then finish the login.
        UserUtils.saveUserToSp("{\"id\":7,\"auth_token\":\"T7\",\"sign_in_count\":\"1\"}");
        assertEquals(7, UserUtils.user.getId());
        UserUtils.setAny(false);
        User user = UserUtils.loadUserFromSp();
        assertEquals("T7", user.getAuth_token());
        assertFalse(user.isAny());
        assertFalse(UserUtils.isAny());
        // Screens edit the stored JSON in place through SPUtils under the same key.
        assertTrue(SPUtils.getString("com.fenretix.userutils.user", "{}").contains("\"T7\""));

        UserUtils.logout(app);
        assertTrue(UserUtils.isAny());
        assertTrue(UserUtils.loadUserFromSp().isAny());
        assertNull(UserUtils.loadUserFromSp().getAuth_token());
        assertEquals("{}", SPUtils.getString("com.fenretix.userutils.user", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions.size());
    }
}

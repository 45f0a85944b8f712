/*
 * Robolectric checks of the task web screen. Started with a task id extra, it loads a URL ending
 * in that id and the signed-in user's token and registers a JavaScript bridge. Right after that
 * first load, both its on-screen back button and a Back key press finish it.
 */
package com.fenretix.spider.task;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskOriginalWebActivityTest {

    @Test
    public void opensTheTasksPageWithTheToken() {
        // The login comes before the activity is built, because the URL asserted below must
        // already carry this user's token once setup has run.
        User user = TestUsers.login("13900000904");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOriginalWebActivity.class)
                .putExtra("extra.task.id", 103);
        TaskOriginalWebActivity page = Robolectric.buildActivity(TaskOriginalWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The 103 from the extra is the path segment just before the token. The URL is read from
        // the WebView shadow, so no page is really fetched.
        assertEquals("http://h5.app.example:200/task_original_list/103/" + user.getAuth_token(),
                shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JsToAndroid"));
    }

    @Test
    public void backLeavesAPageWithoutHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOriginalWebActivity.class)
                .putExtra("extra.task.id", 103);
        TaskOriginalWebActivity page = Robolectric.buildActivity(TaskOriginalWebActivity.class, intent).setup().get();
        page.findViewById(R.id.rl_left_back).performClick();
        assertTrue(page.isFinishing());
        // A second activity is built because the first is already finishing; it tests the hardware
        // Back key apart from the button.
        TaskOriginalWebActivity again = Robolectric.buildActivity(TaskOriginalWebActivity.class, intent).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}

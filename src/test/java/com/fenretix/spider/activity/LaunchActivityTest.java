/*
 * Drives LaunchActivity's four-page pager to its last page and checks where the app goes from
 * there: after an arrow click, a left swipe past the end, or a timer that fires between four and
 * five seconds after the last page is reached. Each test logs in its own phone number through
 * TestUsers, so the server-side state of that user (none, channel data only, or complete) decides
 * the next screen. toLastPage moves the pager and then drains the main looper before the test
 * acts. Each path is checked through the shadow's next started intent and the "is_first"
 * preference that leaving the launcher sets.
 */
package com.fenretix.spider.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private LaunchActivity toLastPage() {
        // setup runs create, start, resume and visible, so the pager is laid out before it is
        // moved.
        return toLastPage(Robolectric.buildActivity(LaunchActivity.class).setup());
    }

    private LaunchActivity toLastPage(ActivityController<LaunchActivity> controller) {
        LaunchActivity launch = controller.get();
        ViewPager pager = (ViewPager) launch.findViewById(R.id.lanuch_pager);
        // Pins the loop bound below to the adapter: with more than four pages the loop would stop
        // short of the last one.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            // Pages 1, 2 and 3 are set in turn without animation instead of jumping straight to 3.
            pager.setCurrentItem(i, false);
        }
        // Runs work posted by the page changes, such as a timer started on the last page, up to
        // the current fake time.
        shadowOf(Looper.getMainLooper()).idle();
        return launch;
    }

    @Test
    public void arrowOnLastPageOpensHomeForAnonymous() {
        LaunchActivity launch = toLastPage();
        // No user is stored here, so the arrow sends an anonymous visitor straight to MainActivity
        // with the update check flag.
        launch.findViewById(R.id.iv_arrow_alpha).performClick();

        assertTrue(SPUtils.getBoolean(launch, "is_first", false));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("app.config.update", false));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void swipePastLastPageAsksForChannelsThenTimerForProfile() {
        TestUsers.login("13900000101");
        LaunchActivity launch = toLastPage();
        long t = SystemClock.uptimeMillis();
        // Down at x=600, then move and up at x=300 50 ms apart, is a 300-pixel drag to the left on
        // the last page.
        launch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        launch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 500, 0));
        launch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 500, 0));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(BindSocialAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_first_register", false));
        assertTrue(launch.isFinishing());
        assertTrue(SPUtils.getBoolean(launch, "is_first", false));

        // With channel data but no profile the last page's timer opens profile completion.
        TestUsers.login("13900000102", true, false);
        // A fresh activity is needed because the first one has finished.
        launch = toLastPage();
        // Advancing the fake clock by five seconds lets the last-page timer fire without any
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        next = shadowOf(launch).getNextStartedActivity();
        assertEquals(PerfectInfoThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("complete", next.getStringExtra("personal"));
    }

    @Test
    public void timerOpensHomeWithUpdateCheckForCompleteUser() {
        TestUsers.login("13900000103", true, true);
        // Left with back on the last page: its timer goes with it.
        ActivityController<LaunchActivity> left = Robolectric.buildActivity(LaunchActivity.class).setup();
        toLastPage(left);
        left.pause().stop().destroy();
        // Five seconds is past the timer's delay, so a null intent and an unset "is_first" show
        // the destroyed activity's timer was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertFalse(SPUtils.getBoolean(left.get(), "is_first", false));

        LaunchActivity launch = toLastPage();
        // Waiting 4 s and then 1 s brackets the delay: nothing has started at 4 s, and the home
        // screen has by 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("app.config.update", false));
        // The timer path adds a "flag" extra, as home() in MainActivityTest does.
        assertTrue(next.hasExtra("flag"));
        assertTrue(launch.isFinishing());
        assertTrue(SPUtils.getBoolean(launch, "is_first", false));
    }
}

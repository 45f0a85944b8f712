/*
 * Checks the message centre list against notifications fed in through JPushReceiverTest.host. It
 * covers paging ten at a time newest first, pulling up to load more, pulling down to refresh, the
 * empty view, and what a tap on a row marks and opens. store writes the messages, open builds the
 * screen and drains the main looper, and pull fakes a drag on the refresh frame followed by a
 * second of looper time.
 */
package com.fenretix.spider.person;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.jpush.JPushReceiverTest;
import com.fenretix.spider.task.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The message centre as the page's PushToNewsList opens it. */
    private static MessageActivity open() {
        Intent intent = new Intent(BaseApplication.getApplication(), MessageActivity.class);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The list fills through posted work, so the looper is drained before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void store(int count) {
        for (int i = 1; i <= count; i++) {
            // Message i gets title 任务消息i and a mission_assign payload whose id is 100 + i. Message
            // 1 therefore carries id 101, and message 12 is the newest.
            JPushReceiverTest.host(JPushInterface.ACTION_MESSAGE_RECEIVED, "m" + i, "任务消息" + i, "新任务上线",
                    "{\"type\":\"mission_assign\",\"id\":\"" + (100 + i) + "\"}");
        }
    }

    /** A finger pulling the list by dy pixels (down when positive) and letting go. */
    private static void pull(View frame, int dy) {
        // All events share one down time t. Ten moves step the finger by dy/10: for dy = -300 that
        // is -30, -60 up to -300. The up lands at the full offset 120 ms after the down.
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of looper time lets the refresh or load-more finish and the frame settle
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tenNewestFirstPullUpForMorePullDownToRefresh() {
        TestUsers.login("13900001105");
        store(12);
        MessageActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_message);
        View frame = activity.findViewById(R.id.rl_refresh_parent);
        // Twelve messages are stored, but the first page holds ten, newest first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("任务消息12", ((NotificationInfo) list.getAdapter().getItem(0)).getTitle());

        // The list is moved to its last loaded row before the upward pull, and to row 0 before the
        // downward one, so each pull starts at the list edge it acts on.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        pull(frame, -300);
        // The second page adds the two oldest messages, giving 12 rows with 任务消息1 last.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("任务消息1", ((NotificationInfo) list.getAdapter().getItem(11)).getTitle());

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(frame, 300);
        // Refreshing reloads from the first page, which drops the count back to ten.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void emptyStoreShowsEmptyViewAndATapReadsAndRoutes() {
        int userId = TestUsers.login("13900001106").getId();
        MessageActivity empty = open();
        View fl = empty.findViewById(R.id.fl_default);
        // With nothing stored for this user, the empty view shows the default text.
        assertEquals(View.VISIBLE, fl.getVisibility());
        assertEquals(empty.getString(R.string.default_view_null),
                ((TextView) fl.findViewById(R.id.tv_default_tips)).getText().toString());

        store(1);
        pull(empty.findViewById(R.id.rl_refresh_parent), 300);
        // After one message is stored, a refresh on the same screen hides the empty view.
        assertEquals(View.GONE, fl.getVisibility());
        // A fresh screen is opened for the tap. Its first row shows the new icon because the
        // message is unread.
        MessageActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_message);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new_icon).getVisibility());
        // The tap marks the message read in MessageDBHelper and hides the icon at once. It also
        // routes mission_assign to TaskDetailActivity, with the payload's string id arriving as
        // the int 101.
        row.findViewById(R.id.ll_info).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.iv_new_icon).getVisibility());
        assertEquals(0, MessageDBHelper.getInstance(activity).hasNoReadMsgSum(userId));
        Intent task = shadowOf(BaseApplication.getApplication()).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(101, task.getIntExtra("extra.task.id", 0));

        // A type the list does not know, with no id, is only marked read.
        JPushReceiverTest.host(JPushInterface.ACTION_MESSAGE_RECEIVED, "m2", "系统消息", "欢迎", "{\"type\":\"system_notice\"}");
        MessageActivity again = open();
        ((ListView) again.findViewById(R.id.lv_message)).getChildAt(0).findViewById(R.id.ll_info).performClick();
        assertEquals(0, MessageDBHelper.getInstance(again).hasNoReadMsgSum(userId));
        // The TaskDetailActivity intent was already taken above, so null here shows that the
        // unknown type starts nothing.
        assertNull(shadowOf(BaseApplication.getApplication()).getNextStartedActivity());
    }
}

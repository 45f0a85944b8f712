/*
 * Drives the app's JPush receiver under Robolectric by sending it the broadcasts the push service
 * would send, then checking what follows: local broadcasts, rows in the message database and
 * activities started. host builds and delivers each broadcast, then drains the main looper, so
 * every assertion after it sees the receiver's work already done. The tests share process-wide
 * state: the application, the logged-in user and the queue of started activities that nextStarted
 * drains in order. Because of that, each test's checks depend on the order of its host calls.
 */
package com.fenretix.spider.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.MessageActivity;
import com.fenretix.spider.person.WithdrawDetailActivity;
import com.fenretix.spider.task.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /** A JPush broadcast as the push service sends it to the app. */
    public static void host(String action, String msgId, String title, String text, String extra) {
        // Public so PushInfoActivityTest can reuse it. Category and target package are both the
        // app's own package name, and setPackage limits delivery to this app's components.
        Context app = BaseApplication.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, msgId).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // Custom messages and notifications carry title and body under different JPush extra keys.
        // The else branch covers both received and opened notifications, which share the
        // notification keys.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            intent.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, text);
        } else {
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, text);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver and
        // whatever it posts before host returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties the shadow ActivityManager's list of running processes, so a foreground check finds
     * no process for the app. The change lasts for the rest of the test.
     */
    private static void background() {
        Context app = BaseApplication.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
    }

    /**
     * Takes the oldest activity start recorded on the application's shadow and removes it from the
     * queue, or returns null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(BaseApplication.getApplication()).getNextStartedActivity();
    }

    @Test
    public void receivedPushesAreStoredSignalledAndShownInFront() {
        // The id is kept to check that stored notifications are tagged with this user and counted
        // for them.
        int userId = TestUsers.login("13900001101").getId();
        Context app = BaseApplication.getApplication();
        final List<Intent> signals = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.fenretix.spider.action.msg.lamp");
        filter.addAction("com.fenretix.spider.action.new.message");
        filter.addAction("ACTION_GET_MISSION_NOTIFICATION");
        // Records every local broadcast with one of the three actions in arrival order, so the
        // indexes below map to the pushes in the order they are sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signals.add(intent);
            }
        }, filter);

        // A marquee message only runs in the marquee.
        host(JPushInterface.ACTION_MESSAGE_RECEIVED, "c1", "消息", "小蜘蛛领取了任务", "{\"type\":\"receive_by_kol\"}");
        // The custom message gives the marquee signal with its text at index 0, then the
        // new-message signal at index 1, and no database row.
        assertEquals("小蜘蛛领取了任务", signals.get(0).getStringExtra("msg"));
        assertEquals("com.fenretix.spider.action.new.message", signals.get(1).getAction());
        assertNull(MessageDBHelper.getInstance(app).selectByMsgId("c1"));

        // A lead_mission notification is stored, tells its result and pops up over the app.
        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "n1", "任务通知", "你已获得任务资格",
                "{\"type\":\"lead_mission\",\"has_link\":true,\"id\":\"101\",\"result\":\"success\"}");
        NotificationInfo stored = MessageDBHelper.getInstance(app).selectByMsgId("n1");
        assertEquals("你已获得任务资格", stored.getContent());
        // The row stores the user id as a string, hence String.valueOf.
        assertEquals(String.valueOf(userId), stored.getUser_id());
        assertFalse(stored.isRead());
        // Signals 2 and 3 come from this push: first the mission signal carrying the extra's
        // result value, then the new-message signal.
        assertEquals("ACTION_GET_MISSION_NOTIFICATION", signals.get(2).getAction());
        assertEquals("success", signals.get(2).getStringExtra("getResult"));
        assertEquals("com.fenretix.spider.action.new.message", signals.get(3).getAction());
        // With the app in front, the receiver starts PushInfoActivity with the message id and
        // title as extras.
        Intent popup = nextStarted();
        assertEquals(PushInfoActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("n1", popup.getStringExtra("id"));
        assertEquals("任务通知", popup.getStringExtra("title"));

        // With the app in the background it is only stored.
        background();
        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "n2", "通知", "欢迎", "{}");
        // n1 and n2 are both unread for this user, so the count is 2.
        assertEquals(2, MessageDBHelper.getInstance(app).hasNoReadMsgSum(userId));
        assertNull(nextStarted());
        // n2 adds exactly one local broadcast, at index 4, for five in all.
        assertEquals(5, signals.size());
    }

    @Test
    public void openedNotificationsRouteByTheirExtras() {
        // Starting in the background keeps received notifications from opening popups, so
        // nextStarted only sees what the opened broadcasts start.
        background();
        // Anonymous: a page link asks for login first, once.
        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "o1", "帮助", "看看帮助", "{\"link_type\":\"page_link\",\"type\":\"help\"}");
        // Each notification is first received and then opened with the same id and extras, in the
        // order the service sends them.
        host(JPushInterface.ACTION_NOTIFICATION_OPENED, "o1", null, null, "{\"link_type\":\"page_link\",\"type\":\"help\"}");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The second call returns null, which proves that LoginActivity was the only start.
        assertNull(nextStarted());

        TestUsers.login("13900001102");
        // link_id is a string in the extra but reaches TaskDetailActivity as int extra 102.
        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "o2", "新任务", "快来看", "{\"link_type\":\"page_link\",\"type\":\"missioin_detail\",\"link_id\":\"102\"}");
        host(JPushInterface.ACTION_NOTIFICATION_OPENED, "o2", null, null, "{\"link_type\":\"page_link\",\"type\":\"missioin_detail\",\"link_id\":\"102\"}");
        Intent task = nextStarted();
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(102, task.getIntExtra("extra.task.id", 0));

        // This extra has no link_type; the type alone selects the withdraw page, and the string id
        // "9" becomes int 9.
        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "o3", "提现", "提现成功", "{\"type\":\"withdraw_cash_record\",\"id\":\"9\"}");
        host(JPushInterface.ACTION_NOTIFICATION_OPENED, "o3", null, null, "{\"type\":\"withdraw_cash_record\",\"id\":\"9\"}");
        Intent withdraw = nextStarted();
        assertEquals(WithdrawDetailActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals(9, withdraw.getIntExtra("extra.withdraw.id", 0));

        host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "o4", "通知", "系统通知", "{}");
        // An empty extra falls back to the message list.
        host(JPushInterface.ACTION_NOTIFICATION_OPENED, "o4", null, null, "{}");
        Intent messages = nextStarted();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        // The flag is checked because starting an activity from a receiver's non-activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((messages.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

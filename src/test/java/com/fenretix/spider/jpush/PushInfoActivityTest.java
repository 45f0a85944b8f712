/*
 * Checks the popup that the push receiver opens for notifications that arrive while the app is in
 * front: its texts, which buttons it shows, and what confirm and cancel do to the stored message
 * and to the next activity. popup reuses JPushReceiverTest.host, so each dialog is built from the
 * exact intent the receiver started. read looks the row up again to see whether a click marked it.
 */
package com.fenretix.spider.jpush;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.task.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushInfoActivityTest {

    /** The notification arrives with the app in front; the receiver opens this dialog for it. */
    private static PushInfoActivity popup(String msgId, String title, String text, String extra) {
        JPushReceiverTest.host(JPushInterface.ACTION_NOTIFICATION_RECEIVED, msgId, title, text, extra);
        // Relies on the app being in front so that the receiver started the popup; otherwise this
        // intent is null.
        Intent intent = shadowOf(BaseApplication.getApplication()).getNextStartedActivity();
        // setup runs create, start and resume, so the views are filled before the test reads them.
        return Robolectric.buildActivity(PushInfoActivity.class, intent).setup().get();
    }

    private static boolean read(String msgId) {
        // Reads the flag from the database rather than from the activity, so it reflects what the
        // click saved.
        return MessageDBHelper.getInstance(BaseApplication.getApplication()).selectByMsgId(msgId).isRead();
    }

    @Test
    public void confirmMarksReadAndOpensTheTask() {
        TestUsers.login("13900001103");
        PushInfoActivity dialog = popup("p1", "任务通知", "你已获得任务资格",
                "{\"type\":\"lead_mission\",\"has_link\":true,\"id\":\"101\",\"result\":\"success\"}");
        assertEquals("任务通知", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        assertEquals("你已获得任务资格", ((TextView) dialog.findViewById(R.id.content_push)).getText().toString());
        // A lead_mission with has_link shows a cancel button next to confirm.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());

        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(read("p1"));
        // Confirm marks the row read, then opens the task named by the extra's id: the string
        // "101" arrives as int 101.
        Intent task = shadowOf(dialog).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(101, task.getIntExtra("extra.task.id", 0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cancelOnlyClosesAndPlainNoticeOnlyAcknowledges() {
        TestUsers.login("13900001104");
        PushInfoActivity later = popup("p2", "佣金", "佣金已到账", "{\"type\":\"commission\",\"id\":\"101\"}");
        // Cancel finishes the popup without marking the row read or starting anything.
        later.findViewById(R.id.cancel).performClick();
        assertTrue(later.isFinishing());
        assertFalse(read("p2"));
        assertNull(shadowOf(later).getNextStartedActivity());

        PushInfoActivity notice = popup("p3", "通知", "系统维护", "{}");
        // An empty extra hides cancel and labels confirm with the i_know string. That confirm only
        // marks the row read and closes the popup.
        assertEquals(View.GONE, notice.findViewById(R.id.cancel).getVisibility());
        Button confirm = (Button) notice.findViewById(R.id.confirm);
        assertEquals(notice.getString(R.string.i_know), confirm.getText().toString());
        confirm.performClick();
        assertTrue(read("p3"));
        assertNull(shadowOf(notice).getNextStartedActivity());
        assertTrue(notice.isFinishing());
    }
}

/*
 * Saves twelve notifications for user "7" and one for user "8" in the MessageDBHelper singleton,
 * then checks paging with newest first, the unread count per user, lookup by message id and
 * marking one read. User 7's messages get receive times 1000 to 1011, so m11 is newest and m0
 * oldest.
 */
package com.fenretix.spider.db;

import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessageDBHelperTest {

    private static NotificationInfo message(String userId, String msgId, long time) {
        NotificationInfo info = new NotificationInfo();
        info.setTitle("标题" + msgId);
        info.setContent("内容");
        info.setExtras("{\"type\":\"commission\",\"id\":\"3\"}");
        info.setUser_id(userId);
        info.setMsgId(msgId);
        info.setReceiveTime(time);
        return info;
    }

    @Test
    public void messagesArePagedNewestFirstAndCountedUnread() {
        MessageDBHelper db = MessageDBHelper.getInstance(BaseApplication.getApplication());
        for (int i = 0; i < 12; i++) {
            db.saveNotificationInfo(message("7", "m" + i, 1000L + i));
        }
        db.saveNotificationInfo(message("8", "other", 5000L));

        // Page 0 of size 10 holds m11 down to m2; user 8's message is left out even though its
        // time of 5000 is the latest.
        List<NotificationInfo> first = db.selectPageLimit(7, 0, 10);
        assertEquals(10, first.size());
        assertEquals("m11", first.get(0).getMsgId());
        // Page index 1 skips the first ten, leaving m1 and then m0.
        List<NotificationInfo> second = db.selectPageLimit(7, 1, 10);
        assertEquals(2, second.size());
        assertEquals("m0", second.get(1).getMsgId());
        // The extras JSON text is parsed into an object whose type field reads back.
        assertEquals("commission", second.get(1).getExtrasObj().type);

        assertEquals(12, db.hasNoReadMsgSum(7));
        NotificationInfo opened = db.selectByMsgId("m3");
        assertEquals("标题m3", opened.getTitle());
        // Marking read goes by the row id from selectByMsgId, not by the message id.
        db.updateInfoRead(true, opened.getId());
        assertEquals(11, db.hasNoReadMsgSum(7));
        assertEquals(1, db.hasNoReadMsgSum(8));
        // An unknown message id gives null, not an empty object.
        assertNull(db.selectByMsgId("none"));
    }
}

/*
 * Saves push messages as rows of the NotificationInfo table and reads them back per user, newest
 * first. Each method opens the database through DatabaseHelper.getInstance(), which stays null
 * until the context-taking getInstance has run, so that setup must come first. Rows become objects
 * only through read(), which looks columns up by name.
 */
package com.fenretix.spider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenretix.spider.bean.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The received push messages (table NotificationInfo, one row per message), kept per user and
 * paged newest first.
 */
public class MessageDBHelper {

    private static final String TABLE = DatabaseHelper.tableName(NotificationInfo.class);

    private static MessageDBHelper instance;

    /**
     * The context argument is unused; the first call creates the shared instance and later calls
     * return it.
     */
    public static synchronized MessageDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDBHelper();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * 保存一条消息，并把生成的主键写回 info
     */
    public void saveNotificationInfo(NotificationInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.getTitle());
        values.put("content", info.getContent());
        values.put("extras", info.getExtraStr());
        values.put("receiveTime", info.getReceiveTime());
        // Stored as 1 or 0; read() treats only 1 as read.
        values.put("isRead", info.isRead() ? 1 : 0);
        values.put("user_id", info.getUser_id());
        values.put("msgId", info.getMsgId());
        // insert returns -1 on failure, and then info keeps its previous id; otherwise the new row
        // id is narrowed to int.
        long id = db().insert(TABLE, null, values);
        if (id != -1) {
            info.setId((int) id);
        }
    }

    /**
     * 按推送消息id查找，没有时返回null
     */
    public NotificationInfo selectByMsgId(String msgId) {
        // If several rows share a msgId, ordering by id descending returns the one inserted last.
        Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE + " WHERE msgId = ? ORDER BY id DESC LIMIT 1",
                new String[]{msgId});
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateInfoRead(boolean read, int id) {
        ContentValues values = new ContentValues();
        values.put("isRead", read ? 1 : 0);
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 分页查询某个用户的消息，pageId从0开始，新消息在前
     */
    public List<NotificationInfo> selectPageLimit(int userId, int pageId, int pageSize) {
        List<NotificationInfo> list = new ArrayList<>();
        // OFFSET is pageId * pageSize: pageId 2 with pageSize 10 skips 20 rows and returns rows 21
        // to 30. Equal receiveTime values are ordered by id so the order is fixed across pages,
        // and a page past the end gives an empty list.
        Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE
                        + " WHERE user_id = ? ORDER BY receiveTime DESC, id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(userId), String.valueOf(pageSize), String.valueOf(pageId * pageSize)});
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 某个用户的未读消息数
     */
    public int hasNoReadMsgSum(int userId) {
        // COUNT(*) yields one row even when nothing matches, so the 0 fallback covers only an
        // empty cursor.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE user_id = ? AND isRead = 0",
                new String[]{String.valueOf(userId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns are found by name, so the column order of SELECT * does not matter here.
     */
    private NotificationInfo read(Cursor cursor) {
        NotificationInfo info = new NotificationInfo();
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setContent(cursor.getString(cursor.getColumnIndex("content")));
        info.setExtras(cursor.getString(cursor.getColumnIndex("extras")));
        info.setReceiveTime(cursor.getLong(cursor.getColumnIndex("receiveTime")));
        info.setRead(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
        info.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
        info.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
        return info;
    }
}

/*
 * Adapts a list of NotificationInfo to rows, creating a MessageHolder for every view type, so the
 * binding and click routing live in that holder.
 */
package com.fenretix.spider.adapter.home;

import android.app.Activity;

import com.fenretix.spider.adapter.home.holder.MessageHolder;
import com.fenretix.spider.application.base.BaseAdapter;
import com.fenretix.spider.application.base.BaseHolder;
import com.fenretix.spider.bean.NotificationInfo;
import com.fenretix.spider.person.MessageActivity;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
    public MessageAdapter(List<NotificationInfo> datas, MessageActivity context) {
        super(datas, context);
    }

    @Override protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new MessageHolder(context);
    }
}

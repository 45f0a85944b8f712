/*
 * RecyclerView-style task adapter whose holder inflates item_task_list for every view type. It
 * keeps one OnStartReceiveTask callback that is set by registerStartReceiveTask and read back by
 * getTaskClick.
 */
package com.fenretix.spider.adapter.home;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.fenretix.spider.R;
import com.fenretix.spider.adapter.home.holder.TaskRcvHolder;
import com.fenretix.spider.application.base.SuperRcvAdapter;
import com.fenretix.spider.application.base.SuperRcvHolder;

import java.util.List;

public class TaskRcvAdapter extends SuperRcvAdapter {
    private OnStartReceiveTask onStartReceiveTask;

    /**
     * The list is raw-typed, so nothing here checks the element type.
     */
    public TaskRcvAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected SuperRcvHolder generateCoustomViewHolder(int viewType) {
        return new TaskRcvHolder(inflate(R.layout.item_task_list));
    }

    public void registerStartReceiveTask(OnStartReceiveTask onStartReceiveTask) {
        this.onStartReceiveTask = onStartReceiveTask;
    }

    public OnStartReceiveTask getTaskClick(){
        return onStartReceiveTask;
    }


    public interface OnStartReceiveTask{
        void receiveTask(int position);
    }
}

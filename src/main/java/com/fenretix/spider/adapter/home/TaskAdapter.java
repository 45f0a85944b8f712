/*
 * Adapts task items to rows built by TaskHolder for every view type. It also holds one
 * OnStartReceiveTask callback that the screen registers and getTaskClick hands back.
 */
package com.fenretix.spider.adapter.home;

import android.app.Activity;

import com.fenretix.spider.adapter.home.holder.TaskHolder;
import com.fenretix.spider.application.base.BaseAdapter;
import com.fenretix.spider.application.base.BaseHolder;
import com.fenretix.spider.bean.TaskListBean;

import java.util.List;

public class TaskAdapter extends BaseAdapter{

    /**
     * Null until registerStartReceiveTask is called; a later call replaces it.
     */
    private OnStartReceiveTask onStartReceiveTask;

    public TaskAdapter(List<TaskListBean.ItemsBean> datas, Activity context) {
        super(datas, context);
    }

    @Override protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new TaskHolder(context);
    }

    public void registerStartReceiveTask(OnStartReceiveTask onStartReceiveTask) {
        this.onStartReceiveTask = onStartReceiveTask;
    }

    public OnStartReceiveTask getTaskClick(){
        return onStartReceiveTask;
    }

    /**
     * Receives the position of the row whose task should be received.
     */
    public interface OnStartReceiveTask{
        void receiveTask(int position);
    }
}

/*
 * Adapts task items to rows built by TaskCancelHolder for every view type. It keeps two
 * independent callbacks, one for receiving a task and one for cancelling it. Each is set by its
 * own register method and read back by its own getter.
 */
package com.fenretix.spider.adapter.home;

import android.app.Activity;

import com.fenretix.spider.adapter.home.holder.TaskCancelHolder;
import com.fenretix.spider.application.base.BaseAdapter;
import com.fenretix.spider.application.base.BaseHolder;
import com.fenretix.spider.bean.TaskListBean;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class TaskCancelAdapter extends BaseAdapter {

    /**
     * Both callbacks stay null until set, and setting one again replaces it.
     */
    private OnStartReceiveTask onStartReceiveTask;
    private OnCancelTask onCancelTask;

    public TaskCancelAdapter(List<TaskListBean.ItemsBean> datas, Activity context, PtrFrameLayout ptrFrameLayout) {
        super(datas, context);
    }

    @Override protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new TaskCancelHolder(context);
    }

    public void registerStartReceiveTask(OnStartReceiveTask onStartReceiveTask) {
        this.onStartReceiveTask = onStartReceiveTask;
    }

    public OnStartReceiveTask getTaskClick(){
        return onStartReceiveTask;
    }

    /**
     * Despite the verb-like name, this only stores the callback that cancelTaskClick returns.
     */
    public void cancelReceiveTask(OnCancelTask onCancelTask) {
        this.onCancelTask = onCancelTask;
    }

    public OnCancelTask cancelTaskClick() {
        return onCancelTask;
    }


    public interface OnStartReceiveTask{
        void receiveTask(int position);
    }

    /**
     * Receives the position of the row whose task should be cancelled.
     */
    public interface OnCancelTask{
        void cancelTask(int position);
    }

}

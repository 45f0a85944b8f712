/*
 * Binds a RecyclerView row. The constructor wires the @BindView fields to itemView. The long
 * assignDatasAndEvents overload, which the adapter calls, drops position, list and adapter and
 * forwards to the two-argument one unless a subclass overrides it.
 */
package com.fenretix.spider.application.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import java.util.List;

/**
 * RecyclerView row holder; binds its @BindView fields to itemView.
 */
public abstract class SuperRcvHolder<T> extends RecyclerView.ViewHolder {

    public SuperRcvHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void assignDatasAndEvents(Activity context, T data);

    public void assignDatasAndEvents(Activity context, T data, int position, boolean isLast,
                                     boolean isListViewFling, List datas, SuperRcvAdapter adapter) {
        assignDatasAndEvents(context, data);
    }
}

package com.fenretix.spider.application.base;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter whose rows are SuperRcvHolders made by generateCoustomViewHolder.
 */
public abstract class SuperRcvAdapter<T> extends RecyclerView.Adapter<SuperRcvHolder> {
    protected List<T> datas;
    protected Activity context;
    /** The RecyclerView a holder is being made for, so inflate gives rows its layout params. */
    private ViewGroup parent;

    public SuperRcvAdapter(@NonNull List<T> datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    protected abstract SuperRcvHolder generateCoustomViewHolder(int viewType);

    /** Inflates a row layout for the RecyclerView, not attached. */
    protected View inflate(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    @Override
    public SuperRcvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return generateCoustomViewHolder(viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(SuperRcvHolder holder, int position) {
        holder.assignDatasAndEvents(context, datas.get(position), position, position == getItemCount() - 1,
                false, datas, this);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}

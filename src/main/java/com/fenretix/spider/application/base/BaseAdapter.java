/*
 * Drives a ListView from a list of items. getView builds a holder through generateNewHolder only
 * when no recycled row is offered, keeps it in the row's tag, and hands it the item, its position
 * and whether it is the last row. The add, delete, clear and refresh methods change the shared
 * list and then call notifyDataSetChanged so the ListView redraws.
 */
package com.fenretix.spider.application.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ListView adapter whose rows are BaseHolders made by generateNewHolder.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements Refreshable {
    protected List<T> datas;
    protected Activity context;

    public BaseAdapter(List<T> datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    protected abstract BaseHolder generateNewHolder(Activity context, int itemViewType);

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and the editing methods need a non-null
        // list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            holder = generateNewHolder(context, getItemViewType(position));
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        // isLast is true only for the final position, e.g. position 4 of 5 items; the fling flag
        // is passed as false.
        holder.assingDatasAndEvents(context, getItem(position), position, position == getCount() - 1,
                false, datas, this);
        return convertView;
    }

    @Override
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(List list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(Object item) {
        datas.add((T) item);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addAll(List list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void delete(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }
}

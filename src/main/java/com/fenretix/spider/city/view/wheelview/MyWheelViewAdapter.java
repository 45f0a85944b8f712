package com.fenretix.spider.city.view.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮adapter
 */

public interface MyWheelViewAdapter {
    /**
     * 滚轮item数量
     *
     * @return 滚轮item数量
     */
    int getItemsCount();

    /**
     * item布局
     *
     * @param index       item index
     * @param convertView convert view
     * @param parent      parent view
     * @return item布局
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 空item布局
     *
     * @param convertView convert view
     * @param parent      parent view
     * @return item布局
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册滚轮数据监听
     *
     * @param observer 数据监听observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销滚轮数据监听
     *
     * @param observer 数据监听observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

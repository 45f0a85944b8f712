/*
 * Backs a text wheel with a list; subclasses turn its items into text.
 */
package com.fenretix.spider.city.base;

import android.content.Context;

import com.fenretix.spider.city.view.wheelview.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 类说明：滚轮adapter基类
 */
public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter {

    public static final int DEFAULT_LENGTH = -1;

    protected List<T> mList = null;

    public BaseWheelAdapter(final Context context, final List<T> list, final int length) {
        super(context);
        mList = list;
    }

    public BaseWheelAdapter(final Context context, final List<T> list) {
        this(context, list, DEFAULT_LENGTH);
    }

    /**
     * Indexes below 0, or at or past size, give null; the list itself must be non-null, because
     * size() is called unguarded here and in getItemsCount.
     */
    public T getItemData(final int id) {
        return 0 <= id && id < mList.size() ? mList.get(id) : null;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

}

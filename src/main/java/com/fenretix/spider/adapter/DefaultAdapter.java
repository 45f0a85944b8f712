/*
 * Generic list adapter that holds a data list and paging settings (current page, page-load flag,
 * page size) for callers to read and set. The count and items are both read through getmDatas, so
 * a subclass that overrides that getter changes both. The constructor stores the data and id
 * before registering itself as the list's item-click listener. The base getView returns null and
 * onItemClick does nothing.
 */
package com.fenretix.spider.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.fenretix.spider.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用Adapter :
 * 支持分页加载
 * 数据更新
 * 
 * @param <Data>
 */
public class DefaultAdapter<Data> extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Private, so it is read only through getOffset; it is 10 unless setOffset changes it.
	 */
	private int offset = 10;
	protected int currPage = 0;
	protected boolean pageLoad = true;
	protected int pageId;

	protected List<Data> mDatas;
	protected List<Data> mPageDatas = new ArrayList<Data>();
	protected List<Data> mVisibleData = new ArrayList<Data>();
	public AbsListView mListView;

	/**
	 * listView may be null, in which case no item-click listener is registered.
	 */
	public DefaultAdapter(AbsListView listView,List<Data> data, int id) {
		setmDatas(data, id);
		this.mListView = listView;
		if (listView != null) {
			listView.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null is skipped because Android's DataSetObservable throws IllegalArgumentException when
		// asked to unregister a null observer.
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return getmDatas() != null ? getmDatas().size() : 0;
	}
	
	
	protected Context getContext(){
		return BaseApplication.getApplication();
	}
	
	@Override
	public Data getItem(int position) {
		// Returns null when no list is set or the position is at or past the end, e.g. position 5
		// in a 5-item list.
		return getmDatas() != null && position < getmDatas().size() ? getmDatas().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public List<Data> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<Data> datas, int id) {
		this.mDatas = datas;
		pageId = id;
	}

	/**
	 * Replaces the reference, so later changes to the caller's list show up here.
	 */
	protected void setViewDatas(List<Data> datas) {
		mVisibleData = datas;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public boolean isPageLoad() {
		return pageLoad;
	}

	public void setPageLoadEnable(boolean pageLoad) {
		this.pageLoad = pageLoad;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}

/*
 * Base for list item holders. The constructor inflates the subclass's layout, keeps it in rootView
 * and binds annotated fields with ButterKnife. Adapters then call assingDatasAndEvents to fill it
 * in for each item.
 */
package com.fenretix.spider.application.base;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.View;

import butterknife.ButterKnife;

import java.util.List;

public abstract class BaseHolder<T> {
	public View rootView;//缓存布局

	/**
	 * setLayoutRes is called here, before any subclass field initialisers run, so its result must
	 * not depend on those fields.
	 */
	public BaseHolder(Activity context) {
		rootView = View.inflate(context, setLayoutRes(), null);

		ButterKnife.bind(this, rootView);
	}

	public abstract void assingDatasAndEvents(Activity context, T itemBean);

	/**
	 * Unless a subclass overrides it, this form ignores position and list state and passes only
	 * context and item to the short form.
	 */
	public void assingDatasAndEvents(Activity context, T itemBean,
			int position, boolean isLastPosition, boolean isListViewFling,
			List datas, BaseAdapter adapter) {
		assingDatasAndEvents(context, itemBean);
	}

	@LayoutRes
	protected abstract int setLayoutRes();
}

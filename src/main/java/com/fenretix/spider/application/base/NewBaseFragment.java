/*
 * Base fragment that asks to be retained across configuration changes. In onCreate it prepares
 * three placeholder views: a network-error view whose button calls onNetWork, an empty-data view
 * whose button calls onNullData, and a server view with no handler. It also prepares match-parent
 * layout params for adding them to a FrameLayout. Subclasses override the empty hooks and use the
 * JumpToActivity helpers to start activities.
 */
package com.fenretix.spider.application.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenretix.spider.R;
import com.fenretix.spider.tools.ViewUtils;

@SuppressLint("NewApi")
public abstract class NewBaseFragment extends Fragment{
	private LayoutInflater mInflater;
	protected View netError;
	protected View netServer;
	protected View dataNull;
	protected FrameLayout.LayoutParams flLayout;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);//设置Fragment在Activity横竖屏切换时不会被重新创建。
		mInflater=LayoutInflater.from(getActivity());
		initDefaultView();
	}

	/**
	 * Each placeholder comes from ViewUtils.getDefaultView by key. The ERROR and TASK_NULL views
	 * must contain R.id.btn; otherwise findViewById returns null and setOnClickListener throws.
	 */
	private void initDefaultView() {
		netError = ViewUtils.getDefaultView("ERROR");
		netError.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNetWork(v);
			}
		});
		netServer =  ViewUtils.getDefaultView("SERVER");
		dataNull = ViewUtils.getDefaultView("TASK_NULL");
		dataNull.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNullData(v);
			}
		});
		// One shared params object for placing any placeholder so it fills its FrameLayout parent.
		flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/** 网络错误页按钮点击事件 **/
	protected void onNetWork(View v){}

	public View findViewById (View view,int resId){
		return view.findViewById(resId);
	}
	/** 数据为空页按钮点击事件 **/
	protected void onNullData(View v){}

	protected void onEmpty(View v){}

	public void JumpToActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Relies on getActivity(), which returns null while the fragment is detached, so this call
	 * then throws.
	 */
	public void JumpToActivity(Class<?> clazz) {
		getActivity().startActivity(new Intent(getActivity(), clazz));
	}


}

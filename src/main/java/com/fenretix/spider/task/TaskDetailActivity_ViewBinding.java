/*
 * Binds TaskDetailActivity's twelve views and clears them on unbind: a first title bar group (bar,
 * left icon, back area, title, settings icon, right area), the WebView and default frame, and a
 * second group whose ids end in _task_detail. The constructor looks each view up in source and
 * throws if an id is missing or the view is not the declared class, naming the field. unbind nulls
 * every field in the same order they were bound, then drops the target, so it can run only once.
 */
package com.fenretix.spider.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class TaskDetailActivity_ViewBinding<T extends TaskDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TaskDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivSetIcon = Utils.findRequiredViewAsType(source, R.id.iv_set_icon, "field 'ivSetIcon'", ImageView.class);
    target.rlRight = Utils.findRequiredViewAsType(source, R.id.rl_right, "field 'rlRight'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.fl_default = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'fl_default'", FrameLayout.class);
    // A second set of bar views with _task_detail ids is bound beside the first; both sets must be
    // present in the layout.
    target.rlTaskDetail = Utils.findRequiredViewAsType(source, R.id.rl_task_detail, "field 'rlTaskDetail'", RelativeLayout.class);
    target.rlLeftBackTaskDetail = Utils.findRequiredViewAsType(source, R.id.rl_left_back_task_detail, "field 'rlLeftBackTaskDetail'", RelativeLayout.class);
    target.rlRightTaskDetail = Utils.findRequiredViewAsType(source, R.id.rl_right_task_detail, "field 'rlRightTaskDetail'", RelativeLayout.class);
    target.rlTitleTaskDetail = Utils.findRequiredViewAsType(source, R.id.rl_title_task_detail, "field 'rlTitleTaskDetail'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlTitle = null;
    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.ivSetIcon = null;
    target.rlRight = null;
    target.webView = null;
    target.fl_default = null;
    target.rlTaskDetail = null;
    target.rlLeftBackTaskDetail = null;
    target.rlRightTaskDetail = null;
    target.rlTitleTaskDetail = null;

    // Forgetting the target releases the activity.
    this.target = null;
  }
}

/*
 * Fills H5PageActivity's six @BindView fields from the root view, and on unbind nulls them and
 * drops the activity. T may be any subclass of H5PageActivity, so the same fields can be filled on
 * a subclass instance.
 */
package com.fenretix.spider.base;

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

public class H5PageActivity_ViewBinding<T extends H5PageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public H5PageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type under source throws an IllegalStateException naming
    // the field.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.fl_default = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'fl_default'", FrameLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.rl_parent = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.fl_default = null;
    target.webView = null;

    this.target = null;
  }
}

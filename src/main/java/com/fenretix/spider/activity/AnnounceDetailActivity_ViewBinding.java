/*
 * Connects an AnnounceDetailActivity to six views of its layout. The constructor finds each id
 * under the root view, casts it to the field's type and stores it in the activity. unbind nulls
 * the same fields and drops the activity, so it can run only once.
 */
package com.fenretix.spider.activity;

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

public class AnnounceDetailActivity_ViewBinding<T extends AnnounceDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AnnounceDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing under source or holds another view type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.flDefault = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'flDefault'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.rlParent = null;
    target.flDefault = null;

    this.target = null;
  }
}

/*
 * Connects a MainActivity to seven views, including a CircleImageView and two FrameLayouts. The
 * constructor finds each id under the root view, casts it and writes the activity's field. unbind
 * nulls all seven fields and drops the activity reference, after which a further unbind throws.
 */
package com.fenretix.spider.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.view.CircleImageView;

import com.fenretix.spider.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.flDefault = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'flDefault'", FrameLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    // The cast target is the project's CircleImageView, so the civ_lamp view in the layout must be
    // that class or the lookup throws an IllegalStateException.
    target.civ_lamp = Utils.findRequiredViewAsType(source, R.id.civ_lamp, "field 'civ_lamp'", CircleImageView.class);
    target.ll_horse_lamp = Utils.findRequiredViewAsType(source, R.id.ll_horse_lamp, "field 'll_horse_lamp'", LinearLayout.class);
    target.tv_lamp = Utils.findRequiredViewAsType(source, R.id.tv_lamp, "field 'tv_lamp'", TextView.class);
    target.fl_serve_error = Utils.findRequiredViewAsType(source, R.id.fl_serve_error, "field 'fl_serve_error'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.flDefault = null;
    target.rlParent = null;
    target.civ_lamp = null;
    target.ll_horse_lamp = null;
    target.tv_lamp = null;
    target.fl_serve_error = null;

    // Clearing target is what makes the null check above reject a second unbind.
    this.target = null;
  }
}

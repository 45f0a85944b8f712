/*
 * Fills SpiderHelpActivity's two bound view fields from the given root view, and unbind sets them
 * to null again.
 */
package com.fenretix.spider.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class SpiderHelpActivity_ViewBinding<T extends SpiderHelpActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SpiderHelpActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // message names the field.
    target.ivMoneyIntegralKnow = Utils.findRequiredViewAsType(source, R.id.iv_money_integral_know, "field 'ivMoneyIntegralKnow'", ImageView.class);
    target.rlMoneyIntegralHelp = Utils.findRequiredViewAsType(source, R.id.rl_money_integral_help, "field 'rlMoneyIntegralHelp'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.ivMoneyIntegralKnow = null;
    target.rlMoneyIntegralHelp = null;

    // Dropping the target reference lets the activity be collected and marks the binding as
    // cleared.
    this.target = null;
  }
}

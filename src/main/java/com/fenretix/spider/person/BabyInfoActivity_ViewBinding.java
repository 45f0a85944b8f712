/*
 * Wires the activity's nine view fields to views found by id in the given source view, and unbind
 * nulls them again so the activity no longer holds its views.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class BabyInfoActivity_ViewBinding<T extends BabyInfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BabyInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // field description goes into that error message.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvOneBaby = Utils.findRequiredViewAsType(source, R.id.tv_one_baby, "field 'tvOneBaby'", TextView.class);
    target.rlOneBaby = Utils.findRequiredViewAsType(source, R.id.rl_one_baby, "field 'rlOneBaby'", RelativeLayout.class);
    target.tvTwoBaby = Utils.findRequiredViewAsType(source, R.id.tv_two_baby, "field 'tvTwoBaby'", TextView.class);
    target.rlTwoBaby = Utils.findRequiredViewAsType(source, R.id.rl_two_baby, "field 'rlTwoBaby'", RelativeLayout.class);
    target.tvThreeBaby = Utils.findRequiredViewAsType(source, R.id.tv_three_baby, "field 'tvThreeBaby'", TextView.class);
    target.rlThreeBaby = Utils.findRequiredViewAsType(source, R.id.rl_three_baby, "field 'rlThreeBaby'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding is allowed only once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.tvOneBaby = null;
    target.rlOneBaby = null;
    target.tvTwoBaby = null;
    target.rlTwoBaby = null;
    target.tvThreeBaby = null;
    target.rlThreeBaby = null;

    // Clearing target is what makes a later unbind call fail the check above.
    this.target = null;
  }
}

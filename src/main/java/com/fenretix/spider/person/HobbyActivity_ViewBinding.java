/*
 * Connects the hobby screen's fields to views in its layout. The constructor looks up each
 * required id in the source view, checks its type and assigns it to the matching field of the
 * target. unbind clears every field and then the target reference, so a second call throws because
 * the target is already null.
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
import com.fenretix.spider.view.FluidLayout;

public class HobbyActivity_ViewBinding<T extends HobbyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HobbyActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // text names the field in that failure message.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.rlRightText = Utils.findRequiredViewAsType(source, R.id.rl_right_text, "field 'rlRightText'", RelativeLayout.class);
    target.fluidLayout = Utils.findRequiredViewAsType(source, R.id.fluid_layout, "field 'fluidLayout'", FluidLayout.class);
    target.ivAddSelfTags = Utils.findRequiredViewAsType(source, R.id.iv_add_self_tags, "field 'ivAddSelfTags'", ImageView.class);
    target.fluidAdd = Utils.findRequiredViewAsType(source, R.id.fluid_add, "field 'fluidAdd'", FluidLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null target marks a binding already cleared, so repeat unbinding is refused here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.tvRightText = null;
    target.rlRightText = null;
    target.fluidLayout = null;
    target.ivAddSelfTags = null;
    target.fluidAdd = null;

    this.target = null;
  }
}

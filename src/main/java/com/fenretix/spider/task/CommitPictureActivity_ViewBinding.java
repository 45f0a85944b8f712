/*
 * Binds the views of CommitPictureActivity's layout, a photo grid, commit button, title bar parts,
 * bottom tips text and loading layout, into the activity's fields, and clears them again under
 * Butter Knife's Unbinder contract. The constructor looks up each view by id in source and casts
 * it to the field's type; findRequiredViewAsType throws if a view is absent or of another class,
 * naming the field in its message. unbind sets every bound field back to null and forgets the
 * target, so it may run only once.
 */
package com.fenretix.spider.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.view.WrapGridView;

import com.fenretix.spider.R;

public class CommitPictureActivity_ViewBinding<T extends CommitPictureActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CommitPictureActivity_ViewBinding(T target, View source) {
    // target is kept so unbind can reach the same fields later.
    this.target = target;

    target.gvPhoto = Utils.findRequiredViewAsType(source, R.id.gv_photo, "field 'gvPhoto'", WrapGridView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", Button.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tv_bottom_tips = Utils.findRequiredViewAsType(source, R.id.tv_bottom_tips, "field 'tv_bottom_tips'", TextView.class);
    target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gvPhoto = null;
    target.btnCommit = null;
    target.rlLeftBack = null;
    target.ivLeft = null;
    target.tvTitle = null;
    target.tv_bottom_tips = null;
    target.ll_loading = null;

    this.target = null;
  }
}

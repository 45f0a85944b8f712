/*
 * Wires six views of a MessageActivity, including a ListView and a PtrFrameLayout, from its
 * inflated layout into the activity's fields, and releases them in unbind(). The constructor binds
 * all six in order. unbind() nulls the same six and then target, and throws if target is already
 * null.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import com.fenretix.spider.R;

public class MessageActivity_ViewBinding<T extends MessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", ListView.class);
    target.fl_default = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'fl_default'", FrameLayout.class);
    // The field name and the id differ here: the view with id rl_refresh_parent must be a
    // PtrFrameLayout, or the typed lookup throws.
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.rl_refresh_parent, "field 'ptrFrameLayout'", PtrFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind(), which would otherwise hit a null target on the first
    // assignment below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.lvMessage = null;
    target.fl_default = null;
    target.ptrFrameLayout = null;

    this.target = null;
  }
}

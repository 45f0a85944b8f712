/*
 * Fills a MessageHolder's five row fields from the row's root view, and unbind nulls them and
 * drops the holder. A missing id or wrong view type makes the constructor throw, and a second
 * unbind throws too.
 */
package com.fenretix.spider.adapter.home.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class MessageHolder_ViewBinding<T extends MessageHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageHolder_ViewBinding(T target, View source) {
    this.target = target;

    // source is the holder's row view, so ids are looked up only inside that row, not the whole
    // screen.
    target.ivNewIcon = Utils.findRequiredViewAsType(source, R.id.iv_new_icon, "field 'ivNewIcon'", ImageView.class);
    target.ll_info = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'll_info'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivNewIcon = null;
    target.ll_info = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvTime = null;

    // After this the holder may still exist, but its view fields are null.
    this.target = null;
  }
}

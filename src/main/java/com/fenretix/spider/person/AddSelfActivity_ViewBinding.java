/*
 * Binds AddSelfActivity's nine views onto the activity's fields when constructed and releases them
 * in unbind. The views include the ContainsEmojiEditText content field and the tvNum text view.
 * The order is construct after the layout exists, then unbind once; a second unbind throws.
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

import com.fenretix.spider.view.ContainsEmojiEditText;

import com.fenretix.spider.R;

public class AddSelfActivity_ViewBinding<T extends AddSelfActivity> implements Unbinder {
  protected T target;

  /**
   * Fields are set in the order written; a missing or mistyped view stops the constructor at that
   * line and leaves the earlier fields assigned.
   */
  @UiThread
  public AddSelfActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSelfTitle = Utils.findRequiredViewAsType(source, R.id.tv_self_title, "field 'tvSelfTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.rlRightText = Utils.findRequiredViewAsType(source, R.id.rl_right_text, "field 'rlRightText'", RelativeLayout.class);
    // The content editor in the layout must be a ContainsEmojiEditText or a subclass, since the
    // lookup checks the class.
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", ContainsEmojiEditText.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.rl_one = Utils.findRequiredViewAsType(source, R.id.rl_one, "field 'rl_one'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only the first unbind does any work; a null target means it already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvSelfTitle = null;
    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvRightText = null;
    target.rlRightText = null;
    target.edtContent = null;
    target.tvNum = null;
    target.rl_one = null;

    this.target = null;
  }
}

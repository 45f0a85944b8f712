/*
 * Connects SloganEditActivity's view fields to the views of a layout and later disconnects them.
 * The constructor looks up each view by id in the source view, casts it to the field's type and
 * stores it on the target. A required view that is missing or of another type makes the lookup
 * throw. unbind sets every field and the stored target to null, so a second unbind call throws
 * IllegalStateException.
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
import com.fenretix.spider.view.ContainsEmojiEditText;

public class SloganEditActivity_ViewBinding<T extends SloganEditActivity> implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null to mark the bindings as cleared.
   */
  protected T target;

  @UiThread
  public SloganEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup uses the field name as the text in its error, so a missing id reports which
    // field could not be bound.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTitleNum = Utils.findRequiredViewAsType(source, R.id.tv_title_num, "field 'tvTitleNum'", TextView.class);
    target.ivSetIcon = Utils.findRequiredViewAsType(source, R.id.iv_set_icon, "field 'ivSetIcon'", ImageView.class);
    target.rlRight = Utils.findRequiredViewAsType(source, R.id.rl_right, "field 'rlRight'", RelativeLayout.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.rlRightText = Utils.findRequiredViewAsType(source, R.id.rl_right_text, "field 'rlRightText'", RelativeLayout.class);
    target.edSlogan = Utils.findRequiredViewAsType(source, R.id.ed_slogan, "field 'edSlogan'", ContainsEmojiEditText.class);
    target.tvEdInfo = Utils.findRequiredViewAsType(source, R.id.tv_ed_info, "field 'tvEdInfo'", TextView.class);
    target.rlOne = Utils.findRequiredViewAsType(source, R.id.rl_one, "field 'rlOne'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.rlLeftBack = null;
    target.tvTitle = null;
    target.tvTitleNum = null;
    target.ivSetIcon = null;
    target.rlRight = null;
    target.tvRightText = null;
    target.rlRightText = null;
    target.edSlogan = null;
    target.tvEdInfo = null;
    target.rlOne = null;

    // Setting the target to null drops this binder's reference to the activity and arms the guard
    // above.
    this.target = null;
  }
}

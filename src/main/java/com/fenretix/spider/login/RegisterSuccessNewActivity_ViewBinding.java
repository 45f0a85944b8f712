/*
 * Binds the four views of a RegisterSuccessNewActivity from a source view and sends clicks on its
 * two buttons to the activity's single onClick. unbind reverses this by clearing the fields and
 * listeners, and it can run only once per binding.
 */
package com.fenretix.spider.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class RegisterSuccessNewActivity_ViewBinding<T extends RegisterSuccessNewActivity> implements Unbinder {
  /**
   * Held until unbind; null means the bindings are already cleared.
   */
  protected T target;

  /**
   * Keeps the btn_success view so unbind can detach its listener after the field on the target is
   * cleared.
   */
  private View view2131624126;

  private View view2131624127;

  @UiThread
  public RegisterSuccessNewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvLoginSuccess = Utils.findRequiredViewAsType(source, R.id.tv_login_success, "field 'tvLoginSuccess'", TextView.class);
    target.tvLoginInof = Utils.findRequiredViewAsType(source, R.id.tv_login_inof, "field 'tvLoginInof'", TextView.class);
    // The view is looked up uncast first so the same instance can be stored in view2131624126 and
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_success, "field 'btnSuccess' and method 'onClick'");
    target.btnSuccess = Utils.castView(view, R.id.btn_success, "field 'btnSuccess'", Button.class);
    view2131624126 = view;
    // Both buttons forward to the same target.onClick, which must tell them apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no_lock, "field 'btnNoLock' and method 'onClick'");
    target.btnNoLock = Utils.castView(view, R.id.btn_no_lock, "field 'btnNoLock'", Button.class);
    view2131624127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLoginSuccess = null;
    target.tvLoginInof = null;
    target.btnSuccess = null;
    target.btnNoLock = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // activity reachable.
    view2131624126.setOnClickListener(null);
    view2131624126 = null;
    view2131624127.setOnClickListener(null);
    view2131624127 = null;

    this.target = null;
  }
}

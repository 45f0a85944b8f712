/*
 * Connects the login screen's views to LoginActivity's fields: the constructor looks up ten views
 * by id in the source view and assigns them, and unbind sets those fields back to null. Construct
 * it once the layout is in place, and call unbind at most once, when the views are no longer
 * needed.
 */
package com.fenretix.spider.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.view.XEditText;

import com.fenretix.spider.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Non-null while bound; unbind clears it, which is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view has another class, so the layout must hold all ten views.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.xedtInputPhoneNumber = Utils.findRequiredViewAsType(source, R.id.xedt_input_phone_number, "field 'xedtInputPhoneNumber'", XEditText.class);
    target.btnGetCode = Utils.findRequiredViewAsType(source, R.id.btn_get_code, "field 'btnGetCode'", Button.class);
    target.xedtInputMsgCode = Utils.findRequiredViewAsType(source, R.id.xedt_input_msg_code, "field 'xedtInputMsgCode'", XEditText.class);
    target.rbUserProtocol = Utils.findRequiredViewAsType(source, R.id.rb_user_protocol, "field 'rbUserProtocol'", RadioButton.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.tvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.tvWeixinLogin = Utils.findRequiredViewAsType(source, R.id.tv_weixin_login, "field 'tvWeixinLogin'", TextView.class);
    target.tvWeiboLogin = Utils.findRequiredViewAsType(source, R.id.tv_weibo_login, "field 'tvWeiboLogin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivClose = null;
    target.xedtInputPhoneNumber = null;
    target.btnGetCode = null;
    target.xedtInputMsgCode = null;
    target.rbUserProtocol = null;
    target.tvUserProtocol = null;
    target.tvPrivacy = null;
    target.btnLogin = null;
    target.tvWeixinLogin = null;
    target.tvWeiboLogin = null;

    this.target = null;
  }
}

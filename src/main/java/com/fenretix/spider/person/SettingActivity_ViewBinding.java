/*
 * Fetches eleven views of a SettingActivity's inflated layout by id, assigns them to the
 * activity's fields, and clears them on unbind(). Six are RelativeLayouts, three are TextViews,
 * one is an ImageView and one is a Button. unbind() nulls all eleven and finally target, so it can
 * run only once.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Null once unbind() has run; the guard in unbind() tests for that null.
   */
  protected T target;

  /**
   * Must run on the UI thread, with the layout root as source.
   */
  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // If an id is absent from source, or belongs to a view that is not the named class, this
    // lookup throws with the quoted field in its message, and the constructor stops there.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.rlClearCache = Utils.findRequiredViewAsType(source, R.id.rl_clear_cache, "field 'rlClearCache'", RelativeLayout.class);
    target.rlUpdateVersion = Utils.findRequiredViewAsType(source, R.id.rl_update_version, "field 'rlUpdateVersion'", RelativeLayout.class);
    target.btnLoginOut = Utils.findRequiredViewAsType(source, R.id.btn_login_out, "field 'btnLoginOut'", Button.class);
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    target.rlAboutOur = Utils.findRequiredViewAsType(source, R.id.rl_about_our, "field 'rlAboutOur'", RelativeLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.rlUserProtocol = Utils.findRequiredViewAsType(source, R.id.rl_user_protocol, "field 'rlUserProtocol'", RelativeLayout.class);
    target.rlPrivacy = Utils.findRequiredViewAsType(source, R.id.rl_privacy, "field 'rlPrivacy'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind() instead of failing with a NullPointerException on the assignments
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivLeft = null;
    target.rlLeftBack = null;
    target.rlClearCache = null;
    target.rlUpdateVersion = null;
    target.btnLoginOut = null;
    target.tvCache = null;
    target.rlAboutOur = null;
    target.tvVersion = null;
    target.rlUserProtocol = null;
    target.rlPrivacy = null;

    this.target = null;
  }
}

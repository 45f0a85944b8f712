/*
 * Binds BindSocialAccountActivity's twelve views and releases them again in unbind. They cover the
 * title bar, the confirm button, the tab line, the WebView with its LinearLayout container and the
 * default FrameLayout. The constructor must run once the layout is inflated under source, and
 * unbind may run only once.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class BindSocialAccountActivity_ViewBinding<T extends BindSocialAccountActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws an exception naming its field if the id is absent or the view has another
   * class, and fields already set stay in place.
   */
  @UiThread
  public BindSocialAccountActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    // The field rlParent is filled from the id rl_certificaion, not rl_parent, so renaming either
    // side must keep this pairing.
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_certificaion, "field 'rlParent'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.flDefault = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'flDefault'", FrameLayout.class);
    target.ivTabLine = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'ivTabLine'", ImageView.class);
    target.tvTitleNum = Utils.findRequiredViewAsType(source, R.id.tv_title_num, "field 'tvTitleNum'", TextView.class);
    target.rlRightText = Utils.findRequiredViewAsType(source, R.id.rl_right_text, "field 'rlRightText'", RelativeLayout.class);
    target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView.class);
    target.ll_webview = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'll_webview'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A target set to null by an earlier unbind makes this call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlLeftBack = null;
    target.tvTitle = null;
    target.ivLeft = null;
    target.btnConfirm = null;
    target.rlParent = null;
    target.webView = null;
    target.flDefault = null;
    target.ivTabLine = null;
    target.tvTitleNum = null;
    target.rlRightText = null;
    target.tvRightText = null;
    target.ll_webview = null;

    // From here on this binding refers to no activity.
    this.target = null;
  }
}

/*
 * Assigns each of the activity's ten annotated view fields by looking up its id in the source
 * view, and sets them back to null in unbind. The constructor must run before the activity uses
 * those fields, and the stored target serves as the marker that the bindings are still live.
 */
package com.fenretix.spider.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenretix.spider.R;

public class CertificationWebActivity_ViewBinding<T extends CertificationWebActivity> implements Unbinder {
    /**
     * Holds the bound activity until unbind sets it to null.
     */
    protected T target;

    @UiThread
    public CertificationWebActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the id is missing or the
        // view has a different type.
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.rlLeftBack = Utils.findRequiredViewAsType(source, R.id.rl_left_back, "field 'rlLeftBack'", RelativeLayout
                .class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.rlCertificaion = Utils.findRequiredViewAsType(source, R.id.rl_certificaion, "field 'rlCertificaion'",
                RelativeLayout.class);
        target.tvTitleNum = Utils.findRequiredViewAsType(source, R.id.tv_title_num, "field 'tvTitleNum'", TextView
                .class);
        target.ivTabLine = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'ivTabLine'", ImageView.class);
        target.tvRightText = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'tvRightText'", TextView
                .class);
        target.rlRightText = Utils.findRequiredViewAsType(source, R.id.rl_right_text, "field 'rlRightText'",
                RelativeLayout.class);
        target.fl_default = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'fl_default'", FrameLayout
                .class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds the target already null and throws IllegalStateException.
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");


        target.ivLeft = null;
        target.rlLeftBack = null;
        target.tvTitle = null;
        target.webView = null;
        target.rlCertificaion = null;
        target.tvTitleNum = null;
        target.ivTabLine = null;
        target.tvRightText = null;
        target.rlRightText = null;
        target.fl_default = null;

        // Clearing the target makes any further unbind call fail instead of silently doing
        // nothing.
        this.target = null;
    }
}

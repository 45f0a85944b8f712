/*
 * Shows a web page for confirming receipt of a sample, built from the "id" and "type" extras and
 * the stored user's auth token, inside the web view the base class sets up. A local broadcast with
 * action "REFRESH_ADDRESS_ACTION" reloads the page; its receiver is registered in initView and
 * unregistered in onDestroy. The back arrow and the back key step back through the web history
 * before finishing. When the base class reports an h5 or network error, the same address is loaded
 * again.
 */
package com.fenretix.spider.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

/**
 * 确认领样
 */
public class ConfirmGetSampleActivity extends WebviewBaseActivity implements View.OnClickListener {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Static reference set to the current instance in initView.
     */
    public static Activity confirmSampleInstance = null;
    private String id;
    private String type;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the current page, for example after an address has changed elsewhere, so the
            // page shows fresh data.
            if (intent.getAction().equals("REFRESH_ADDRESS_ACTION")) {
                webView.reload();
            }
        }
    };

    @Override
    protected void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_ADDRESS_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, intentFilter);
    }

    @Override
    protected void unRegistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // Requires extras, because getExtras() returns null when there are none and these calls
        // would then throw.
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getString("type");
    }
    @Override
    public View initView(View rootView) {
        confirmSampleInstance = this;
        // Registering here pairs with the unregister in onDestroy, so the receiver lives only
        // while this activity exists.
        registReceiver();
        tvTitle.setText(R.string.confirm_get_sample);
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initPointView();
        initListener();
        return rootView;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistReceiver();
    }
    private void initPointView() {
        initWebviewSetting(rl_parent, webView, fl_default);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress, the base class's isError flag decides whether the fallback
                // frame fl_default stays visible over the page.
                if (newProgress == 100) {
                    if (!isError) {
                        fl_default.setVisibility(View.GONE);
                    } else {
                        fl_default.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A "page not found" title keeps the default screen title. Otherwise the page
                // title is shown, unless the URL contains it, so a title that is just the address
                // is not shown.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.confirm_get_sample));
                } else {
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }
        });

        // The address path carries id, auth token and type, in that order; the JavaScript bridge
        // is exposed to the page under the name "JsToAndroid".
        webView.loadUrl("http://h5.sample-host.example:200/confirmationOfSample/" + id + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + type);
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        // Loads the same address again after the base class handles an h5 error.
        webView.loadUrl("http://h5.sample-host.example:200/confirmationOfSample/" + id + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + type);
    }

    @Override
    public void onNetError() {
        super.onNetError();
        // Loads the same address again after the base class handles a network error.
        webView.loadUrl("http://h5.sample-host.example:200/confirmationOfSample/" + id + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + type);
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // Steps back through the web history first and finishes only when there is none
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history the key is consumed after going back; without it the activity finishes and
        // the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //后退
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}

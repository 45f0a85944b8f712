/*
 * A subclass supplies only the title and URL. initView, run once the view fields are bound, sets
 * the title and back icon, passes the web view to the base class setup, installs a chrome client,
 * loads the URL and exposes a JavaScriptInterface as JsToAndroid. The inherited isError flag
 * decides at full progress whether the fl_default cover stays up.
 */
package com.fenretix.spider.base;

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

/**
 * A plain H5 page with the common title bar (activity_webview_common): the screen gives its
 * title and page; the page gets the bridge, a failed load reloads it, and back goes back in the
 * page before closing.
 */
public abstract class H5PageActivity extends WebviewBaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    protected ImageView ivLeft;
    @BindView(R.id.rl_parent)
    protected RelativeLayout rl_parent;
    @BindView(R.id.rl_left_back)
    protected RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    protected TextView tvTitle;
    @BindView(R.id.fl_default)
    protected FrameLayout fl_default;
    @BindView(R.id.webView)
    protected WebView webView;

    /** The title shown until the page gives its own, and when the page is not found. */
    protected abstract String pageTitle();

    protected abstract String pageUrl();

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public View initView(View mLoadedView) {
        tvTitle.setText(pageTitle());
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initPageView();
        rlLeftBack.setOnClickListener(this);
        return mLoadedView;
    }

    private void initPageView() {
        // Runs before setWebChromeClient below, so the chrome client set here is the one in effect
        // even if the base setup installs its own.
        initWebviewSetting(rl_parent, webView, fl_default);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a finished load (100) settles the cover: with isError unset it is hidden,
                // otherwise it stays visible over the page.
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
                // The not-found title makes the bar fall back to pageTitle().
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(pageTitle());
                } else {
                    // A title found inside the current URL, such as the URL itself, is skipped so
                    // the bar keeps its previous text.
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }
        });
        webView.loadUrl(pageUrl());
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    @Override
    public void onh5Error() {
        // After the base handling, the page URL is loaded again; onNetError does the same.
        super.onh5Error();
        webView.loadUrl(pageUrl());
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl(pageUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // The title bar back button steps back through the page history and closes the
                // screen only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after a history step; with no history it finishes and still
        // lets the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

/*
 * Shows the deposit payment result page in a WebView, addressed by a "url" value from the
 * launching intent. getBundle stores that value, and initView publishes the activity through a
 * static field, sets the header and calls initPointView. initPointView configures the WebView via
 * the base class, installs a chrome client for the header title and default overlay, and loads the
 * page. Page and network errors reload the same address, and the back key steps through page
 * history before closing.
 */
package com.fenretix.spider.task;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.tools.UIUtils;

public class SamplePaySuccessActivity extends WebviewBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    private String url;

    /**
     * Holds the most recently initialised instance, assigned in initView, so other code can reach
     * this screen.
     */
    public static Activity samplePaySuccessInstance = null;

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // Read before initPointView builds the address; an absent extra shows up as the text
        // "null" at the end of the path.
        url = getIntent().getExtras().getString("url");
    }

    @Override
    public View initView(View mLoadedView) {
        samplePaySuccessInstance = this;
        tvTitle.setText(R.string.sample_pay_success);
        initPointView();
        return mLoadedView;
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

                // At full progress the default frame is hidden unless the inherited isError flag
                // records a failed load.
                if (newProgress == 100 ) {
                    if(!isError){
                        fl_default.setVisibility(View.GONE);
                    }else {
                        fl_default.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The fixed fallback title restores the screen's own string; any other title is
                // shown only if it does not appear inside the current URL.
                if(view.getTitle().equals("找不到网页")){
                    tvTitle.setText(UIUtils.getString(R.string.sample_pay_success));
                }
                else {
                    if(!webView.getUrl().contains(title)){
                        tvTitle.setText(title);
                    }
                }
            }
        });

        webView.loadUrl("http://h5.app.example:200/creditCertificationPayDepositResult/" + url);
        webView.addJavascriptInterface(new WebviewBaseActivity.JavaScriptInterface(this, webView), "JsToAndroid");
    }


    @Override
    public void onh5Error() {
        // Each error path loads the identical address, so the result page is retried exactly as
        // first opened.
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/creditCertificationPayDepositResult/" + url);
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/creditCertificationPayDepositResult/" + url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This screen binds no header back button, so only the hardware key navigates: it goes
            // back and consumes the key when history exists, otherwise it finishes and passes the
            // key on.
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

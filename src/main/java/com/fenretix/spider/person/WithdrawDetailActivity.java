/*
 * Shows the details of one withdrawal in a web view, loading a URL built from the saved user's
 * auth token and the withdrawal id taken from the intent. Network and page errors reload the same
 * URL, and page scripts reach the activity through the JsToAndroid bridge. The header back button
 * and the back key step through web history before closing the screen.
 */
package com.fenretix.spider.person;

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
 * 提现详情
 */
public class WithdrawDetailActivity extends WebviewBaseActivity implements View.OnClickListener{
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    /**
     * Set in getBundle and used as the last URL path segment.
     */
    private int withdrawId;
    @Override
    public int getLayout() {
        return R.layout.activity_webview_base;
    }

    @Override
    public View initView(View mLoadedView) {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initDetilView();
        initListener();
        return mLoadedView;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // getInt yields 0 when this key is missing, so the URL would then end in /0.
        withdrawId = getIntent().getExtras().getInt("extra.withdraw.id");
    }

    private void initDetilView() {
        initWebviewSetting(rlParent, webView,fl_default);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 percent the inherited isError flag decides whether fl_default is hidden
                // or stays visible.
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
                // The not-found title is replaced by the fixed withdraw detail heading.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.withdraw_detail));
                } else {
                    // Titles contained in the current URL are skipped, so the header keeps its
                    // previous text.
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }

        });
        // For withdrawId 15 the path ends with /withdrawDetails/, then the token, then /15; the
        // token is read again from the saved user each time the URL is built.
        webView.loadUrl("http://h5.app.example:200/withdrawDetails/"+UserUtils.loadUserFromSp().getAuth_token()+"/"+withdrawId);
        //与js交互
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        // Retries rebuild the URL, so they use the token saved at that moment.
        webView.loadUrl("http://h5.app.example:200/withdrawDetails/"+UserUtils.loadUserFromSp().getAuth_token()+"/"+withdrawId);
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/withdrawDetails/"+UserUtils.loadUserFromSp().getAuth_token()+"/"+withdrawId);
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Only the header back button is handled; it goes back in web history before finishing.
        switch (view.getId()) {
            case R.id.rl_left_back:

                if (webView.canGoBack()) {
                    webView.goBack();
                }else
                    finish();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first; with none left, the activity finishes and the key
        // still goes to the superclass.
        if (((keyCode == KeyEvent.KEYCODE_BACK))) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}

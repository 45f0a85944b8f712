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
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

/**
 * 积分明细
 */
public class PointDetailActivity extends WebviewBaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public View initView(View mLoadedView) {
        tvTitle.setText(R.string.point_detail);
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initPointView();
        initListener();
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
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.point_detail));
                } else {
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }
        });
        webView.loadUrl("http://h5.app.example:200" + SpiderH5Link.INTEGRAL + UserUtils.loadUserFromSp().getAuth_token());
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200" + SpiderH5Link.INTEGRAL + UserUtils.loadUserFromSp().getAuth_token());
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200" + SpiderH5Link.INTEGRAL + UserUtils.loadUserFromSp().getAuth_token());
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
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

/*
 * Shows one announcement inside a WebView. The announcement text and the header title arrive as
 * intent extras, a fixed page is loaded, and 200 ms later the text is handed to the page's
 * ReceiveImgUrl function. The shared web setup, the isError flag and the error hooks come from
 * WebviewBaseActivity. Both error hooks here reload the same page. Back, from the header or from
 * the key, steps through web history before closing the activity.
 */
package com.fenretix.spider.activity;

import android.annotation.SuppressLint;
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

import org.json.JSONObject;

public class AnnounceDetailActivity extends WebviewBaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    //加载网络出错，显示错误页面
    @BindView(R.id.fl_default)
    FrameLayout flDefault;

    /**
     * Announcement body from the "announce" extra; it reaches the page only through the delayed
     * script call in initView.
     */
    private String announce;

    private String title;

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    /**
     * Both extras are read through getExtras(), so the starting intent must carry a bundle; a
     * missing key leaves its field null.
     */
    @Override
    public void getBundle(){
        super.getBundle();
        announce = this.getIntent().getExtras().getString("announce");
        title = this.getIntent().getExtras().getString("title");
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View initView(View mLoadedView) {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        rlLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        tvTitle.setText(title);
        initWebviewSetting(rlParent, webView, flDefault);
        // This is set after initWebviewSetting, so it replaces any chrome client installed there.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final progress value decides the error overlay: isError, kept by the
                // base class, shows fl_default, and otherwise fl_default is hidden.
                if (newProgress == 100) {
                    if (!isError) {
                        flDefault.setVisibility(View.GONE);
                    } else {
                        flDefault.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // If the loaded page reports the not-found title, the header drops the passed-in
                // title and shows the announce string resource instead.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.announce));
                }
            }
        });
        webView.loadUrl("http://h5.app.example:200/announCementDetails");
        JavaScriptInterface jsInterface = new JavaScriptInterface(this, webView);
        webView.addJavascriptInterface(jsInterface, "JsToAndroid");
        // The 200 ms delay lets the page begin loading before the call; nothing checks that
        // ReceiveImgUrl is already defined.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 以转义后的 JS 字符串字面量传入公告内容
                webView.loadUrl("javascript:ReceiveImgUrl(" + JSONObject.quote(announce) + ")");
            }
        }, 200);
        return mLoadedView;
    }

    /**
     * Reloads the fixed page; the announcement is only pushed by the delayed call in initView.
     */
    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/announCementDetails");
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/announCementDetails");
    }

    /**
     * If the WebView has history, the key is consumed; otherwise the activity finishes and the
     * event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView.canGoBack()) {// 表示按返回键
                webView.goBack();// 后退
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

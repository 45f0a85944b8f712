/*
 * Shows the address management web page in a WebView. The URL is built from the stored user's auth
 * token and the address string passed in the starting intent. initView stores the activity in the
 * static addressListInstance. The header back button and the back key both send a local
 * REFRESH_ADDRESS_ACTION broadcast when the page title equals the manage_address string. Each then
 * steps back through the web history, or closes the screen when there is none. The chrome client
 * hides the error overlay once loading completes without the inherited isError flag, and mirrors
 * page titles in the header. Net and h5 errors rebuild and reload the same URL.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * 地址管理
 */
public class AddressListActivity extends WebviewBaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.fl_default)
    FrameLayout flDefault;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    private String address;
    /**
     * Set to this instance in initView so other code can reach the activity through the class.
     */
    public static Activity addressListInstance = null;
    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        // Read from the starting intent's extras. If the key is absent, getString gives null, and
        // the URL then ends in "null".
        address = bundle.getString("address");
    }

    @Override
    public View initView(View mLoadedView) {
        addressListInstance = this;
        ivLeft.setImageResource(R.drawable.back_btn_black);
        rlLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes out only while the list page itself, with the manage_address
                // title, is showing. LocalBroadcastManager delivers it only to receivers in this
                // app process.
                if (webView.getTitle().equals(getResources().getString(R.string.manage_address))) {
                    Intent intent = new Intent();
                    intent.setAction("REFRESH_ADDRESS_ACTION");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        tvTitle.setText(UIUtils.getString(R.string.manage_address));
        initWebviewSetting(rlParent, webView, flDefault);

        webView.setWebChromeClient(new WebChromeClient() {     //设置WebChromeClient类
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //获得网页的加载进度并显示
                super.onProgressChanged(view, newProgress);
                // Only a finished load decides the overlay. isError, inherited from the base
                // activity, keeps it visible.
                if (newProgress == 100) {
                    if (!isError) {
                        flDefault.setVisibility(View.GONE);
                    } else {
                        flDefault.setVisibility(View.VISIBLE);
                    }
                }
            }
            //获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A not-found page resets the header to manage_address. A title that appears
                // inside the URL is treated as no real title and leaves the header unchanged.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.manage_address));
                } else {
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }
        });

        // The path is the auth token, then a slash, then the address. For example, token t1 and
        // address a2 give a path ending in addressList/t1/a2, so getBundle must have set address
        // before this runs.
        webView.loadUrl("http://h5.app.example:200/addressList/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + address);
        // Exposes a JavaScriptInterface bound to this activity and WebView to page scripts under
        // the name JsToAndroid.
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
        return mLoadedView;
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        // The URL is rebuilt from the stored user on each retry, so the auth token is read again
        // rather than reused.
        webView.loadUrl("http://h5.app.example:200/addressList/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + address);
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/addressList/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + address);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the header back button. The key is consumed only when the WebView goes back,
            // and after finish the event still reaches super.
            if (webView.getTitle().equals(getResources().getString(R.string.manage_address))) {
                Intent intent = new Intent();
                intent.setAction("REFRESH_ADDRESS_ACTION");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            if (webView.canGoBack()) {
                webView.goBack();//返回上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows an about page in a WebView inside a WebviewBaseActivity screen, loading a URL that ends in
 * the app's version name. Both the header back button and the back key step back through the
 * WebView history, and they close the screen only when there is no history left. The chrome client
 * hides the fl_default overlay when loading completes, unless the inherited isError flag is set,
 * and copies page titles into the header. The base class's net and h5 error callbacks reload the
 * same URL.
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
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.UIUtils;

/**
 * 关于我们；
 */
public class AboutOurActivity extends WebviewBaseActivity{

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.rl_task_detail)
    RelativeLayout rlTaskDetail;

    @Override
    public int getLayout() {
        return R.layout.activity_task_detail;
    }

    /**
     * Setup happens here and the loaded view is returned unchanged.
     */
    @Override
    public View initView(View mLoadedView) {
        initDetilaView();
        return mLoadedView;
    }


    private void initDetilaView(){
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(UIUtils.getString(R.string.about_our));
        // Hands the container, WebView and default overlay to the base class's WebView setup
        // before this screen's own chrome client and page load.
        initWebviewSetting(rlTaskDetail, webView,fl_default);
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
        webView.setWebChromeClient(new WebChromeClient() {     //设置WebChromeClient类
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //获得网页的加载进度并显示
                super.onProgressChanged(view, newProgress);
                // Acts only on full load, so partial progress never changes the overlay. isError
                // is a field of the base activity and decides whether the error overlay stays
                // shown.
                if (newProgress == 100) {
                    if(!isError){
                        fl_default.setVisibility(View.GONE);
                    }else{
                        fl_default.setVisibility(View.VISIBLE);
                    }
                }
            }
            //获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is read from the WebView, not from the parameter. A not-found page
                // resets the header to the about_our string.
                if(view.getTitle().equals("找不到网页")){
                    tvTitle.setText(UIUtils.getString(R.string.about_our));
                }else{
                    // A title that appears inside the current URL is treated as no real title, so
                    // the header keeps its previous text.
                    if(!webView.getUrl().contains(title)){
                        tvTitle.setText(title);
                    }
                }
            }
        });
        // The app version name is appended to the path, so each version gets its own page.
        webView.loadUrl("http://h5.app.example:200/about/" + PackageUtils.getVersionName());
        // Page scripts can reach a JavaScriptInterface bound to this activity and WebView under
        // the name JsToAndroid.
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView),"JsToAndroid");
    }
    @Override
    public void onNetError() {
        super.onNetError();
        // After the base class handles the error, the same versioned URL is loaded again.
        webView.loadUrl("http://h5.app.example:200/about/" + PackageUtils.getVersionName());
    }
    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/about/" + PackageUtils.getVersionName());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history, the key is consumed by returning true. Without history, the activity
        // finishes and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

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

/*
 * Shows the task's original list page in a WebView, addressed by an integer task id from the
 * intent and the stored user's auth token. Its back handling depends on the page currently shown.
 * getBundle reads the id, and initView wires the header back button, configures the WebView
 * through the base class, installs a chrome client for the header title and default overlay, and
 * loads the page. The header button and the hardware back key apply the same title checks before
 * falling back to ordinary page history, and page and network errors reload the same address.
 */
package com.fenretix.spider.task;

import android.os.Bundle;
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
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

public class TaskOriginalWebActivity extends WebviewBaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_task_detail)
    RelativeLayout rlTaskDetail;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;

    /**
     * Stays 0 when the intent has no extras or no "extra.task.id" key, since the null check skips
     * the read and getInt returns 0 for a missing key.
     */
    private int taskId;

    @Override
    public int getLayout() {
        return R.layout.activity_task_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        rlLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page title matches edit_push_title, leaving needs confirmation:
                // confirming goes back one page, and cancelling keeps the current page open.
                if (UIUtils.getString(R.string.edit_push_title).equals(webView.getTitle())) {
                    DialogUtils.showMdDialog(TaskOriginalWebActivity.this, null, getResources().getString(R.string.task_original_execute_detail_tips), null, null, new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            webView.goBack();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (UIUtils.getString(R.string.task_origina_title).equals(webView.getTitle())) {
                    // A page titled with task_origina_title closes the screen at once, even if the
                    // WebView still holds history.
                    finish();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // rlTaskDetail is the parent passed to the base setup here, matching the
        // activity_task_detail layout this screen inflates.
        initWebviewSetting(rlTaskDetail, webView, fl_default);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At full progress the default frame is hidden unless the inherited isError flag
                // marks the load as failed.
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
                // The fixed fallback title restores the screen's own header; any other title is
                // shown only if it is not contained in the current URL.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.task_origina_title));
                } else {
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                    }
                }
            }
        });

        // The address takes the form task_original_list/<taskId>/<token>; for example, taskId 7
        // gives task_original_list/7/<token>, and with no id it becomes
        // task_original_list/0/<token>.
        webView.loadUrl("http://h5.app.example:200/task_original_list/" + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token());
        webView.addJavascriptInterface(new WebviewBaseActivity.JavaScriptInterface(this, webView), "JsToAndroid");

        return mLoadedView;
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        // The address is rebuilt on each error so the token comes from the user stored at that
        // moment.
        webView.loadUrl("http://h5.app.example:200/task_original_list/" + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token());
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/task_original_list/" + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token());
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            taskId = bundle.getInt("extra.task.id");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same title checks as the header button, so both back paths behave alike on
            // each page.
            if (UIUtils.getString(R.string.edit_push_title).equals(webView.getTitle())) {
                DialogUtils.showMdDialog(TaskOriginalWebActivity.this, null, getResources().getString(R.string.task_original_execute_detail_tips), null, null, new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        webView.goBack();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else if (UIUtils.getString(R.string.task_origina_title).equals(webView.getTitle())) {
                finish();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Every back branch returns true, so the base class never receives the back key; in
            // the dialog case the key is consumed while the user decides.
            return true;
        }
        // Other keys are consumed as unhandled without passing them to the base class
        return false;
    }
}

/*
 * Shows either the user agreement or the privacy policy in a web view, chosen by the boolean extra
 * isUserAgreement. That flag sets the header title, the fallback title for a not-found page, and
 * which of the two pages loads on first open and on each error retry. The back button and back key
 * step through web history before closing the screen.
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

public class UserAgreementActivity extends WebviewBaseActivity {
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.iv_left)
	ImageView ivLeft;
	@BindView(R.id.rl_left_back)
	RelativeLayout rlLeftBack;
	@BindView(R.id.rl_task_detail)
	RelativeLayout rlTaskDetail;
	@BindView(R.id.webView)
	WebView webView;
	@BindView(R.id.fl_default)
	FrameLayout fl_default;
	/**
	 * getBoolean yields false when the key is missing, so an intent without it opens the privacy
	 * policy.
	 */
	private boolean isUserAgreement;

	@Override
	public int getLayout() {
		return R.layout.activity_task_detail;
	}

	@Override
	public View initView(View mLoadedView) {
		initDetailView();
		return mLoadedView;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		isUserAgreement = getIntent().getExtras().getBoolean("isUserAgreement");
	}

	private void initDetailView() {
		ivLeft.setImageResource(R.drawable.back_btn_black);
		if (isUserAgreement) {
			tvTitle.setText(UIUtils.getString(R.string.users_protocol));
		} else {
			tvTitle.setText(UIUtils.getString(R.string.privacy_policy));
		}
		// The page is laid out in rlTaskDetail, and fl_default serves as the fallback layer.
		initWebviewSetting(rlTaskDetail, webView, fl_default);
		rlLeftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					finish();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					// At 100 percent the inherited isError flag decides whether the fallback layer
					// stays visible.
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
				// On the not-found title the header falls back to the name matching the flag
				// instead of showing that title.
				if (view.getTitle().equals("找不到网页")) {
					if (isUserAgreement) {
						tvTitle.setText(UIUtils.getString(R.string.users_protocol));
					} else {
						tvTitle.setText(UIUtils.getString(R.string.privacy_policy));
					}
				} else {
					// A title found inside the current URL is not shown, so the header keeps its
					// earlier text.
					if (!webView.getUrl().contains(title)) {
						tvTitle.setText(title);
					}
				}
			}
		});

		if (isUserAgreement) {
			webView.loadUrl("http://h5.app.example:200/user_agreement");
		} else {
			webView.loadUrl("http://h5.app.example:200/privacy_policy");
		}
	}

	@Override
	public void onNetError() {
		super.onNetError();
		// The retry chooses the same page as the first load, using the same flag.
		if (isUserAgreement) {
			webView.loadUrl("http://h5.app.example:200/user_agreement");
		} else {
			webView.loadUrl("http://h5.app.example:200/privacy_policy");
		}
	}

	@Override
	public void onh5Error() {
		super.onh5Error();
		if (isUserAgreement) {
			webView.loadUrl("http://h5.app.example:200/user_agreement");
		} else {
			webView.loadUrl("http://h5.app.example:200/privacy_policy");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through web history first; otherwise the activity finishes and the event still
		// reaches the superclass.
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

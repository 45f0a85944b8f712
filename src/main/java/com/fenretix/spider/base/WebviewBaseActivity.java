/*
 * Base activity for screens that host a WebView page. It gives subclasses one inflate-and-bind
 * sequence in onCreate, shared WebView settings with loading and error overlays, and a JavaScript
 * bridge whose methods open native screens, forward page events to overridable hooks, store
 * key/value pairs and start payments. The sample payment path spans several methods that share
 * order fields. HandlePingPay records the task, address, pay type and description, and
 * requestSampleCharge creates the order and starts the WeChat or Alipay SDK. Each success route
 * (the WeChat broadcast, the Alipay handler message, or a Ping++ activity result checked by
 * startPayState) leads to startPingTask, which reads those fields. WebView bridge calls arrive on
 * a background thread, so HandelBindError, GetItem and BackToTaskDetail move their view work back
 * through runOnUiThread or webView.post.
 */
package com.fenretix.spider.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.fenretix.spider.R;
import com.fenretix.spider.activity.AnnounceDetailActivity;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.AddressListActivity;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.FirstThirdBindInfoActivity;
import com.fenretix.spider.person.GoodsDetailActivity;
import com.fenretix.spider.person.HelpCenterdActivity;
import com.fenretix.spider.person.IncomeDetailActivity;
import com.fenretix.spider.person.MessageActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.person.PersonalActivity;
import com.fenretix.spider.person.PointDetailActivity;
import com.fenretix.spider.person.RecommendRewardActivity;
import com.fenretix.spider.person.SettingActivity;
import com.fenretix.spider.person.SloganEditActivity;
import com.fenretix.spider.person.ThirdBindInfoActivity;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.task.CommitPictureActivity;
import com.fenretix.spider.task.ConfirmGetSampleActivity;
import com.fenretix.spider.task.MyTaskListActivity;
import com.fenretix.spider.task.NewBoyTaksListActivity;
import com.fenretix.spider.task.SampleDetailActivity;
import com.fenretix.spider.task.SampleIntroduceActivity;
import com.fenretix.spider.task.SamplePaySuccessActivity;
import com.fenretix.spider.task.SelectPayWayActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.FileUtils;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.PayResult;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.Utils;
import com.fenretix.spider.tools.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply getLayout and initView and may override the empty hooks below; the bridge
 * methods of JavaScriptInterface call those hooks, so a subclass that leaves one empty makes the
 * matching page call a no-op.
 */
public abstract class WebviewBaseActivity extends Activity {
	/**
	 * Assigned in onCreate to the most recently created instance, so with two web screens open it
	 * refers to the newer one.
	 */
	public static Activity webInstance = null;
	/**
	 * Appended to getFilesDir() in initWebviewSetting to form the WebView application cache path.
	 */
	private static final String APP_CACAHE_DIRNAME = "/WebviewCache";
	/**
	 * Root view inflated from getLayout(); it is passed to ButterKnife, to initView and finally to
	 * setContentView.
	 */
	private View mLoadedView;
	public RelativeLayout.LayoutParams params;
	public View loadingView;
	public boolean isError; // 判断是不是错误执行方法

	/**
	 * Full-size overlays built in initWebviewSetting; onReceivedError swaps one of them into the
	 * FrameLayout, and each retry button clears isError before calling onNetError or onh5Error.
	 */
	private View netError, h5Error;
	/**
	 * pay_type, taskId, desc and addressId are written by HandlePingPay before any order request
	 * and read back by startPingTask once a payment succeeds, so they must be set before the
	 * payment runs.
	 */
	private String pay_type;
	private String taskId;
	private String desc;
	private String addressId;

	/**
	 * Alipay order string taken from the create-order response; the pay thread reads this field
	 * rather than a local copy.
	 */
	private String orderInfo;

	/**
	 * out_trade_no, channel, amount and created come from the create-order response; startPayState
	 * sends out_trade_no, and startPingTask sends it and joins all four into the success page
	 * path.
	 */
	private String out_trade_no;
	private String channel;
	private String amount;
	private String created;

	private String order_no;

	/**
	 * Match-parent FrameLayout params shared by every overlay swap; created in initWebviewSetting,
	 * so the error handlers and retry buttons depend on that method having run.
	 */
	private FrameLayout.LayoutParams flLayout;

	/**
	 * Built during field initialisation, so it is tied to the looper of the thread that constructs
	 * the activity, the main thread; messages from the Alipay worker thread and postRunnable calls
	 * therefore run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 17 is the what code the Alipay thread in requestSampleCharge puts on its message;
			// both places must use the same value or the result is silently dropped.
			switch (msg.what) {
				/**
				 * 支付宝
				 */
				case 17: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);

					/**
					 * 支付宝支付结果
					 */
					payResult.getResult();

					// Only "9000" goes on to the server-side success call; "6001" shows the cancel
					// toast, and any other status, including null, shows the failure toast.
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						startPingTask();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						UIUtils.showToastSafe(R.string.buy_cancel);
					} else {
						UIUtils.showToastSafe(R.string.buy_failed);
						// 判断resultStatus 为非"9000"则代表可能支付失败
					}
					break;
				}

			}
		}
	};

	/**
	 * 微信
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// WeChat payment success reaches this class only as a local broadcast with this action;
		// the sender is outside this class, and receiving it triggers the same startPingTask call
		// as a successful Alipay result.
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_WX_PAY_SUCCESS".equals(intent.getAction())) {
				startPingTask();
			}
		}
	};

	/**
	 * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
	 * are delivered; called from onCreate and paired with unRegistReceiver in onDestroy.
	 */
	protected void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_WX_PAY_SUCCESS");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	protected void unRegistReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Order matters: getBundle runs before inflation so subclasses can read their extras first,
	 * and initView receives the inflated root before it becomes the content view.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so other screens can reach this activity through the static
		// field as soon as creation starts.
		webInstance = this;
		getBundle();
		if (getLayout() != 0) {
			mLoadedView = getLayoutInflater().inflate(getLayout(), null);

		}
		ButterKnife.bind(this, mLoadedView);
		registReceiver();//注册微信的广播

		// Centred, match-parent params used when initWebviewSetting adds loadingView to the
		// RelativeLayout.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView = ViewUtils.getLoadingView();
		initView(mLoadedView);
		setContentView(mLoadedView);


	}


	/**
	 * Unregisters the WeChat receiver that onCreate registered, so a destroyed screen no longer
	 * reacts to a payment broadcast.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistReceiver();

	}

	/**
	 * Layout resource for the screen; a return of 0 skips inflation.
	 */
	public abstract int getLayout();

	/**
	 * Called once from onCreate with the inflated root, after ButterKnife binding and after
	 * loadingView exists, so a subclass can use bound views and the loading view here.
	 */
	public abstract View initView(View mLoadingView);

	/**
	 * Empty hook run at the start of onCreate, before the layout is inflated; subclasses override
	 * it to read intent extras.
	 */
	public void getBundle() {
	}

	/**
	 * Prepares the WebView and its overlays. rlParent holds the loading view until the first page
	 * finishes, and fl_default is the container whose children are replaced by the error pages.
	 * Call it once per WebView after onCreate has created loadingView.
	 */
	public void initWebviewSetting(final RelativeLayout rlParent, WebView webView, final FrameLayout fl_default) {

		// Both error views and flLayout are created here, so they are only valid after this method
		// has run.
		flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		h5Error = ViewUtils.getDefaultView("H5_ERROR");
		netError = ViewUtils.getDefaultView("ERROR");

		// The retry buttons first remove loadingView from fl_default and then from whatever parent
		// it still has, because a View can have only one parent and addView would throw otherwise.
		netError.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isError = false;
				fl_default.removeView(loadingView);
				ViewUtils.removeSelfFromParent(loadingView);
				fl_default.addView(loadingView, flLayout);
				onNetError();
			}
		});

		h5Error.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isError = false;
				fl_default.removeView(loadingView);
				ViewUtils.removeSelfFromParent(loadingView);
				fl_default.addView(loadingView, flLayout);
				onh5Error();
			}
		});


		// The loading view covers the page until onPageFinished removes it from this same parent.
		rlParent.addView(loadingView, params);
		// 设置缓存的路径
		String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式
		webSettings.setJavaScriptEnabled(true);// 支持网页里使用javascripts
		webSettings.setUseWideViewPort(true);        //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);        // 缩放至屏幕的大小
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js打开新的窗口
		webSettings.setDomStorageEnabled(true);// 支持本地存储，一般使用localStorage 或sessionStorage
		webSettings.setDatabaseEnabled(true);
		//设置application cache 缓存
		webSettings.setAppCacheEnabled(true);
		// 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MB cap for the application cache stored under the
		// path built above.
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		webSettings.setAppCachePath(cacheDirPath);

		webView.setWebViewClient(new WebViewClient() {


			// Any certificate error cancels the load, so pages with invalid certificates do not
			// display; the page then gets no error overlay from this client.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			// Returning true tells the WebView this client has handled the URL. The listed app
			// schemes are swallowed without opening anything, and every other URL is loaded in
			// this same WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) {
					return false;
				}
				try {
					if (url.startsWith("weixin://") //微信
							|| url.startsWith("alipays://") //支付宝
							|| url.startsWith("mailto://") //邮件
							|| url.startsWith("tel://")//电话
							|| url.startsWith("dianping://")//大众点评
							|| url.startsWith("tbopen://")
							|| url.startsWith("taobao://")
							|| url.startsWith("openapp.jdmobile://")
					) {
						return true;
					}

					if (url.startsWith("tmast://")) {//应用商店

						return true;
					}
				} catch (Exception e) {
					// Any exception while checking the URL is treated as handled, so nothing is
					// loaded.
					return true;
				}
				//处理http和https开头的url
				view.loadUrl(url);
				return true;
			}


			// 页面加载完成后调用
			@Override
			public void onPageFinished(WebView view, String url) {

				// Fires for each finished page, including error pages, so the loading view goes
				// away even when the load failed.
				rlParent.removeView(loadingView);
			}


			// Marks the screen as failed and replaces everything in fl_default with one error
			// overlay, chosen from the error code.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isError = true;

				// ERROR_CONNECT always shows the page error, a host lookup failure shows the
				// network error only when Utils.getAPNType returns -1, and every other code also
				// shows the page error.
				switch (errorCode) {
					case ERROR_CONNECT:
						fl_default.removeAllViews();
						fl_default.addView(h5Error, flLayout);
						break;
					case ERROR_HOST_LOOKUP:
						// 没有网络时显示网络错误页面
						if (Utils.getAPNType(WebviewBaseActivity.this) == -1) {
							fl_default.removeAllViews();
							fl_default.addView(netError, flLayout);
							break;
						}
						fl_default.removeAllViews();
						fl_default.addView(h5Error, flLayout);
						break;
					// Covers all remaining WebViewClient error codes, such as timeouts or file
					// errors.
					default:
						fl_default.removeAllViews();
						fl_default.addView(h5Error, flLayout);
						break;
				}
			}
		});
	}

	/**
	 * Runs the task on the main thread through the handler, which lets background callers update
	 * views.
	 */
	public void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Retry hooks called by the error-page buttons after the loading view is shown again;
	 * subclasses reload here.
	 */
	public void onh5Error() {

	}

	public void onNetError() {
	}

	public void goToHome() {

	}

	public void handelOriginalInputImg(String[] imgUrl) {

	}

	public void handelShotImg(String imgUrl) {

	}

	public void commitSucceed() {

	}

	public void addPicture() {

	}

	/**
	 * Target of the two-argument ChangedAutomaticBind bridge call; the three-argument overload
	 * below receives the extra id.
	 */
	public void changeAuthorizationBind(String vsetId, String channelName) {

	}

	public void changeAuthorizationBind(String id, String vsetId, String channelName) {

	}

	public void authorizationBind(String channelName) {

	}

	public void authorizationBind(String id, String channelName) {

	}

	/**
	 * Receives the page's real-name result unchanged from the RealNameSuccess bridge method.
	 */
	public void realNameSuccess(boolean isSuccess, String message) {

	}

	public void isNegative() {

	}

	public void isPositive() {

	}

	/**
	 * Filled only by the startKolInfo response; PushToUserInfo and PushToIntroduction pass it on,
	 * so until the page has called HandleKolInfo and the request has finished they pass null.
	 */
	private KolInfoBean.ItemsBean kolInfo;



	public class JavaScriptInterface {
		WebView webView;
		Activity mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		public JavaScriptInterface(Activity c, WebView webView) {

			// mContext is only stored; the methods below use the outer activity directly.
			this.mContext = c;
			this.webView = webView;
		}

		/**
		 * Bridge methods of this kind just start a native screen with no extras.
		 */
		@JavascriptInterface
		public void PushToMyTaskList() {

			UIUtils.startActivity(WebviewBaseActivity.this, MyTaskListActivity.class, false, null);

		}

		@JavascriptInterface
		public void PushToUserHome() {
			// When UserUtils.isAny() returns true the login screen opens instead of the requested
			// one; PushToNewsList applies the same check.
			if (UserUtils.isAny()) {
				UIUtils.startActivity(WebviewBaseActivity.this, LoginActivity.class, false, null);
				return;
			}
			UIUtils.startActivity(WebviewBaseActivity.this, PersonalActivity.class, false, null);

		}

		@JavascriptInterface
		public void PushToNewsList() {
			if (UserUtils.isAny()) {
				UIUtils.startActivity(WebviewBaseActivity.this, LoginActivity.class, false, null);
				return;
			}
			UIUtils.startActivity(WebviewBaseActivity.this, MessageActivity.class, false, null);

		}

		@JavascriptInterface
		public void ShouldLogin() {

			UIUtils.startActivity(WebviewBaseActivity.this, LoginActivity.class, false, null);

		}

		@JavascriptInterface
		public void PushNewBoyTaskList() {

			UIUtils.startActivity(WebviewBaseActivity.this, NewBoyTaksListActivity.class, false, null);

		}

		/**
		 * 首页轮播图
		 */

		@JavascriptInterface
		public void ClickBanners(String id) {

			Bundle bundle = new Bundle();

			// id must be a decimal integer string such as "42"; Integer.parseInt throws
			// NumberFormatException for anything else, including an empty string. The same applies
			// to PushToTaskDetails and UploadPicture.
			bundle.putInt("extra.task.id", Integer.parseInt(id));
			UIUtils.startActivity(WebviewBaseActivity.this, TaskDetailActivity.class, false, bundle);

		}

		@JavascriptInterface
		public void PushToTaskDetails(String id) {

			Bundle bundle = new Bundle();
			bundle.putInt("extra.task.id", Integer.parseInt(id));
			UIUtils.startActivity(WebviewBaseActivity.this, TaskDetailActivity.class, false, bundle);

		}

		@JavascriptInterface
		public void PushToAnnounCement(String title, String imgUrl) {

			Bundle bundle = new Bundle();

			bundle.putString("title", title);
			bundle.putString("announce", imgUrl);

			UIUtils.startActivity(WebviewBaseActivity.this, AnnounceDetailActivity.class, false, bundle);

		}

		@JavascriptInterface
		public void PushToAnnounCementUrl(String title, String url) {

			// The title argument is ignored; the URL is handed to whatever app handles ACTION_VIEW
			// for it, typically a browser.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

		/**
		 * 改变授权
		 *
		 * @param vsetId     拥有授权的
		 * @param channelName 渠道名称
		 */

		@JavascriptInterface
		public void ChangedAutomaticBind(String vsetId, String channelName) {

			// Pure forwarding: the page passes the account id that is already authorised and the
			// channel name, and the subclass hook does the work.
			changeAuthorizationBind(vsetId, channelName);

		}

		/**
		 * 改变授权
		 *
		 * @param id         未授权的
		 * @param vsetId     拥有授权的
		 * @param channelName 渠道名称
		 */

		@JavascriptInterface
		public void ChangedAutomaticBind(String id, String vsetId, String channelName) {

			changeAuthorizationBind(id, vsetId, channelName);

		}


		/**
		 * 授权
		 *
		 * @param channelName 渠道名称
		 */

		@JavascriptInterface
		public void AutomaticBind(String channelName) {
			authorizationBind(channelName);
		}


		/**
		 * 授权
		 *
		 * @param id         用户id
		 * @param channelName 渠道名称
		 */

		@JavascriptInterface
		public void AutomaticBind(String id, String channelName) {
			authorizationBind(id, channelName);
		}


		/**
		 * Opens the real-name certification screen; its result comes back later through
		 * RealNameSuccess, Positive, Negative or AuthAgain.
		 */
		@JavascriptInterface
		public void PushToRealName() {

			UIUtils.startActivity(WebviewBaseActivity.this, CertificationWebActivity.class, false, null);

		}

		@JavascriptInterface
		public void ShouldBindingChannel() {

			UIUtils.startActivity(WebviewBaseActivity.this, BindSocialAccountActivity.class, false, null);

		}

		/**
		 * 分享页面
		 *
		 * @param title       标题
		 * @param description 内容
		 * @param url         跳转链接
		 * @param img         图片地址
		 */

		@JavascriptInterface
		public void ShareURL(String title, String description, String url, String img, String taskId) {
			// Shows the share popup with the page-supplied title, text, link, image and task id,
			// all forwarded unchanged.
			DialogUtils.showPopuwindow(WebviewBaseActivity.this, title, description, url, img, taskId);
		}

		/**
		 * 上传截图(原图)
		 *
		 * @param id 任务的id
		 */

		@JavascriptInterface
		public void UploadPicture(String id) {
			Bundle bundle = new Bundle();
			bundle.putInt("extra.task.id", Integer.parseInt(id));
			UIUtils.startActivity(WebviewBaseActivity.this, CommitPictureActivity.class, false, bundle);

		}


		/**
		 * 渠道绑定出错时 取出 &lt; &gt; 之间以逗号分隔的内容弹窗提示用户
		 */

		@JavascriptInterface
		public void HandelBindError(String message) {

			// Takes the text strictly between the first '<' and the first '>' and splits it on
			// commas; for "bind failed <wx,qq>" the popup receives ["wx", "qq"].
			String substring = message.substring(message.indexOf("<") + 1, message.indexOf(">"));
			final String[] msg = substring.split(",");
			// The popup is a view, so it is shown from the UI thread rather than the bridge
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogUtils.showBindPopuwindow(WebviewBaseActivity.this, msg);

				}
			});

		}

		/**
		 * 未授权的
		 */

		@JavascriptInterface
		public void NoAutomaticBinds(String id, String channel) {

			// Both this method and firstNoAutomaticBind open the same first-bind screen with the
			// same id and channel extras; ChangedChannelsInfo differs only in the target screen.
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("channel", channel);
			UIUtils.startActivity(WebviewBaseActivity.this, FirstThirdBindInfoActivity.class, false, bundle);

		}

		/**
		 * 已经授权
		 */

		@JavascriptInterface
		public void ChangedChannelsInfo(String id, String channel) {

			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("channel", channel);
			UIUtils.startActivity(WebviewBaseActivity.this, ThirdBindInfoActivity.class, false, bundle);

		}

		@JavascriptInterface
		public void firstNoAutomaticBind(String id, String channel) {

			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("channel", channel);
			UIUtils.startActivity(WebviewBaseActivity.this, FirstThirdBindInfoActivity.class, false, bundle);

		}


		/**
		 * 上传截图(网页截图)
		 */

		@JavascriptInterface
		public void HandelShotImg(String imgUrl) {

			// The page's screenshot URL goes to the subclass hook unchanged;
			// HandelOriginalInputImg does the same with an array of URLs.
			handelShotImg(imgUrl);
		}

		/**
		 * 原图上传(多张上传)
		 */

		@JavascriptInterface
		public void HandelOriginalInputImg(String[] imgUrl) {
			handelOriginalInputImg(imgUrl);
		}

		/**
		 * 呼叫电话
		 */

		@JavascriptInterface
		public void CallTel(String tel) {
			UIUtils.call(tel);
		}


		/**
		 * 实名认证失败H5回调(重新认证)
		 */

		@JavascriptInterface
		public void AuthAgain(String name, String idCard) {
			// Both arguments are ignored; leaving this screen is what sends the user back to
			// certify again.
			finish();
		}

		/**
		 * 实名认证H5回调(确认)
		 */

		@JavascriptInterface
		public void Positive() {

			isPositive();
		}

		@JavascriptInterface
		public void Negative() {

			isNegative();
		}

		/**
		 * 实名认证H5回调
		 */

		@JavascriptInterface
		public void RealNameSuccess(boolean isSuccess,String message) {

			realNameSuccess(isSuccess,message);
		}

		/**
		 * 添加图片
		 */

		@JavascriptInterface
		public void ClickAddPicture() {

			addPicture();
		}


		/**
		 * 第一次提交成功
		 */

		@JavascriptInterface
		public void CommitSucceed() {
			commitSucceed();
		}

		/**
		 * 补充提交成功
		 */

		@JavascriptInterface
		public void FirstCommitSucceed() {
			// Both the first and the supplementary commit notifications reach the same
			// commitSucceed hook.
			commitSucceed();
		}

		@JavascriptInterface
		public void SaveItem(String key, String value) {
			if (!UserUtils.USER_KEY.equals(key)) {// the signed-in user (and its token) is not the page's to write or read
				SPUtils.saveString(key, value);
			}
		}

		@JavascriptInterface
		public void GetItem(final String key) {
			// Read on the bridge thread; a missing key yields the default "".
			final String value = UserUtils.USER_KEY.equals(key) ? "" : SPUtils.getString(key, "");
			// loadUrl must be called on the UI thread, so the callback is posted; for key "a" and
			// value x"y the page receives ReceiveItem("a","x\"y").
			webView.post(new Runnable() {
				@Override
				public void run() {
					// 参数转义为 JS 字符串字面量，避免注入
					webView.loadUrl("javascript:ReceiveItem(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ")");
				}
			});

		}

		/**
		 * 返回APP首页
		 */
		@JavascriptInterface
		public void GoHome() {

			goToHome();
		}

		/**
		 * 清除缓存
		 */

		@JavascriptInterface
		public void ClearCache() {
			FileUtils.clearWebViewCache(WebviewBaseActivity.this);
		}

		/**
		 * 填写个人资料页面跳转
		 */

		@JavascriptInterface
		public void PushToUserInfo() {

			Bundle bundle = new Bundle();
			bundle.putString("personal", "info");
			// The page chose no data here; the screen gets the cached profile, which may still be
			// null.
			bundle.putSerializable("extra.kol.info", kolInfo);
			UIUtils.startActivity(WebviewBaseActivity.this, PerfectInfoThreeActivity.class, false, bundle);
		}

		/**
		 * 填写个人介绍页面跳转
		 */

		@JavascriptInterface
		public void PushToIntroduction() {


			Bundle bundleSlogan = new Bundle();
			bundleSlogan.putSerializable("extra.kol.info", kolInfo);
			UIUtils.startActivity(WebviewBaseActivity.this, SloganEditActivity.class, false, bundleSlogan);
		}

		/**
		 * 收到样品 去评价
		 */

		@JavascriptInterface
		public void PushToSampleDetail(String id,String isRecive) {

			Bundle bundle = new Bundle();
			bundle.putString("id",id);
			bundle.putString("isRecive",isRecive);
			UIUtils.startActivity(WebviewBaseActivity.this, SampleDetailActivity.class, false, bundle);

		}


		/**
		 * 收益
		 */

		@JavascriptInterface
		public void PushToInCome() {

			UIUtils.startActivity(WebviewBaseActivity.this, IncomeDetailActivity.class, false, null);

		}


		/**
		 * 样品钱包跳转商品列表页
		 */

		@JavascriptInterface
		public void PushToSample(String sampleSum) {

			Bundle bundle = new Bundle();
			bundle.putString("sampleSum",sampleSum);
			UIUtils.startActivity(WebviewBaseActivity.this, GoodsDetailActivity.class, false, bundle);

		}

		/**
		 * 积分
		 */

		@JavascriptInterface

		public void PushToIntegral() {

			UIUtils.startActivity(WebviewBaseActivity.this, PointDetailActivity.class, false, null);

		}

		/**
		 * 绑定渠道
		 */

		@JavascriptInterface
		public void PushToBindSocial() {

			UIUtils.startActivity(WebviewBaseActivity.this, BindSocialAccountActivity.class, false, null);
		}

		/**
		 * 推荐赚佣金
		 */

		@JavascriptInterface
		public void PushToRecomend() {
			UIUtils.startActivity(WebviewBaseActivity.this, RecommendRewardActivity.class, false, null);

		}


		/**
		 * 地址管理
		 */

		@JavascriptInterface
		public void PushToAddressManager() {

			Bundle bundle = new Bundle();
			bundle.putString("address", "personal");
			UIUtils.startActivity(WebviewBaseActivity.this, AddressListActivity.class, false, bundle);
		}

		/**
		 * 样品管理地址跳转
		 */

		@JavascriptInterface
		public void SamplePushToAddressManager() {
			Bundle bundle = new Bundle();
			bundle.putString("address", "sample");
			UIUtils.startActivity(WebviewBaseActivity.this, AddressListActivity.class, false, bundle);
		}

		/**
		 * 帮助详情
		 */

		@JavascriptInterface
		public void PushToHelpCenter() {

			UIUtils.startActivity(WebviewBaseActivity.this, HelpCenterdActivity.class, false, null);

		}

		/**
		 * 设置
		 */

		@JavascriptInterface
		public void PushToSetting() {
			UIUtils.startActivity(WebviewBaseActivity.this, SettingActivity.class, false, null);

		}


		@JavascriptInterface
		public void HandleKolInfo(Object object) {


			// The object argument is ignored; the call only starts the profile request that fills
			// kolInfo.
			startKolInfo();
		}

		@JavascriptInterface
		public void PushToSampleIntroduce(String id, String introduction, String detail, String hasThing) {

			// Builds a slash-separated path for the introduction screen. With id "5", introduction
			// "intro", detail "a/b" and hasThing "true" it gives "5/intro/a#b/true"; any other
			// hasThing gives "5/test/test/false".
			String url;
			if (hasThing.equals("true")) {
				// Slashes inside detail become '#' so the detail stays a single path segment.
				String detailSegment = detail.replace("/", "#");
				url = id + "/" + introduction + "/" + detailSegment + "/true";
			} else {
				url = id + "/" + "test" + "/" + "test" + "/false";

			}
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			UIUtils.startActivity(WebviewBaseActivity.this, SampleIntroduceActivity.class, false, bundle);
		}

		@JavascriptInterface
		public void PushToConfirmationOfSample(String id, String type) {

			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("type", type);
			UIUtils.startActivity(WebviewBaseActivity.this, ConfirmGetSampleActivity.class, false, bundle);
		}

		/**
		 * Only forwards the deposit details to the pay-way selection screen; no order is created
		 * here.
		 */
		@JavascriptInterface
		public void PushToCreditCertificationPayDeposit(String taskId, String payMoney, String addressId, String payType, String etc) {

			Bundle bundle = new Bundle();
			bundle.putString("taskId", taskId);
			bundle.putString("payMoney", payMoney);
			bundle.putString("addressId", addressId);
			bundle.putString("payType", payType);
			bundle.putString("payDesc", etc);
			UIUtils.startActivity(WebviewBaseActivity.this, SelectPayWayActivity.class, false, bundle);

		}

		/**
		 * Stores the order context for startPingTask, then requests the order for the chosen
		 * channel. "wx" first requires the WeChat package to be installed, otherwise only a toast
		 * is shown and no order is created; every other value goes straight to
		 * requestSampleCharge, which treats it as Alipay.
		 */
		@JavascriptInterface
		public void HandlePingPay(String selectPayType, final String taskID, String addressID, String payType, String etc) {

			taskId = taskID;
			addressId = addressID;
			pay_type = payType;
			desc = etc;
			if (selectPayType.equals("wx")) {
				if (!ViewUtils.isAvailable(WebviewBaseActivity.this, "com.tencent.mm")) {

					UIUtils.showToastSafe(R.string.weixin_uninstall);

				} else {

					requestSampleCharge(selectPayType, taskID);
				}
			} else {
				requestSampleCharge(selectPayType, taskID);
			}

		}

		@JavascriptInterface
		public void BackToTaskDetail() {
			// getTitle and the screen finishes run on the UI thread through the WebView's queue.
			webView.post(new Runnable() {
				@Override
				public void run() {

					// The page title decides the action: the address-management title broadcasts
					// an address refresh and closes the address list, and the confirm-sample title
					// broadcasts a no-pay refresh and closes the sample flow screens. Any other
					// title does nothing.
					if (webView.getTitle().equals(getResources().getString(R.string.manage_address))) {
						Intent intent = new Intent();
						intent.setAction("REFRESH_ADDRESS_ACTION");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						if (AddressListActivity.addressListInstance != null) {
							AddressListActivity.addressListInstance.finish();
						}
					} else if (webView.getTitle().equals(getResources().getString(R.string.confirm_get_sample))) {
						// Each screen is finished only if its static instance is set, so screens
						// that were never opened are skipped.
						Intent intent = new Intent();
						intent.setAction("NO_PAY_SUCCESS_REFRESH_TASK_DETAIL");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						if (SampleDetailActivity.sampleDetailInstance != null) {//领样详情界面
							SampleDetailActivity.sampleDetailInstance.finish();
						}

						if (ConfirmGetSampleActivity.confirmSampleInstance != null) {//领样确认界面
							ConfirmGetSampleActivity.confirmSampleInstance.finish();
						}

						if (SelectPayWayActivity.selectPayWayInstance != null) {//选择支付方式界面
							SelectPayWayActivity.selectPayWayInstance.finish();
						}

						if (SamplePaySuccessActivity.samplePaySuccessInstance != null) {//支付成功界面
							SamplePaySuccessActivity.samplePaySuccessInstance.finish();
						}
					}
				}
			});

		}

		/**
		 * Closes the four sample flow screens that are still open, then broadcasts the
		 * paid-refresh action so the task detail screen can reload.
		 */
		@JavascriptInterface
		public void BackToTaskDetailShowBlackCover() {

			if (SampleDetailActivity.sampleDetailInstance != null) {//领样详情界面
				SampleDetailActivity.sampleDetailInstance.finish();
			}

			if (ConfirmGetSampleActivity.confirmSampleInstance != null) {//领样确认界面
				ConfirmGetSampleActivity.confirmSampleInstance.finish();
			}

			if (SelectPayWayActivity.selectPayWayInstance != null) {//选择支付方式界面
				SelectPayWayActivity.selectPayWayInstance.finish();
			}

			if (SamplePaySuccessActivity.samplePaySuccessInstance != null) {//支付成功界面
				SamplePaySuccessActivity.samplePaySuccessInstance.finish();
			}

			Intent intent = new Intent();
			intent.setAction("PAY_SUCCESS_REFRESH_TASK_DETAIL");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

		/**
		 * 分享给好友 邀请注册推广
		 */

		@JavascriptInterface
		public void ClickInviteBtn() {

			// The invite link ends with the stored user's id; share type 2 without the extra
			// mini-program path.
			DialogUtils.showTopPopuwindow(WebviewBaseActivity.this, "", "http://h5.shareapp.example:200/share_register/" + UserUtils.loadUserFromSp().getId(), 2, false, "");
		}


		/**
		 * 领取任务后的推广页面分享
		 *
		 * @param platform 为 all 时额外传入小程序页面路径
		 * The link is opened by others, so it carries no token: "null" stands in its place, as in an anonymous user's pages.
		 */
		@JavascriptInterface
		public void groupTaskShare(String taskId, String businessName, String channel, String num, String platform) {

			// For businessName "Shop", channel "Blog" and num "3", "Shop", "Blog" and "3" are
			// placed directly into the fixed share sentence with no separators.
			String title = "领show-" + businessName + channel + "推广还差" + num + "人，一起加入获取满团佣金";

			// Only platform "all" sets the extra flag and passes a mini-program page path carrying
			// the task id and user id; both branches share the same link with share type 3.
			if (platform.equals("all")) {
				String path = "pages/task/taskDetail/taskDetail?id=" + taskId + "&userId=" + UserUtils.loadUserFromSp().getId();
				DialogUtils.showTopPopuwindow(WebviewBaseActivity.this, title, "http://h5.shareapp.example:200/task_detail/" + taskId + "/null/" + 1 + "/" + UserUtils.loadUserFromSp().getId(), 3, true, path);
			} else {
				DialogUtils.showTopPopuwindow(WebviewBaseActivity.this, title, "http://h5.shareapp.example:200/task_detail/" + taskId + "/null/" + 1 + "/" + UserUtils.loadUserFromSp().getId(), 3, false, "");

			}

		}


	}

	/**
	 * Requests the current user's profile with their auth token and the app version; the result is
	 * delivered asynchronously to kolInfo, and isError records success or failure.
	 */
	private void startKolInfo() {

		HashMap<String, Object> param = new HashMap<>();
		param.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
		param.put("current_version", PackageUtils.getVersionName());
		RxFactory.httpApi()
				.getKolInfo(param)
				.compose(new DefaultTransformer<Result<KolInfoBean.ItemsBean>>())
				.subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(WebviewBaseActivity.this) {
					@Override
					public void onNext(Result<KolInfoBean.ItemsBean> itemsBeanResult) {
						if (itemsBeanResult != null) {
							isError = false;
							// The items are serialised to JSON and parsed back as a list of
							// ItemsBean, and the first element becomes kolInfo.
							String json = JSONUtils.toJson(itemsBeanResult.getItems());
							List<KolInfoBean.ItemsBean> lists = JSONUtils.getObjectList(json, KolInfoBean.ItemsBean.class);
							WebviewBaseActivity.this.kolInfo = lists.get(0);

						}
					}

					@Override
					protected void onError(ApiException ex) {
						super.onError(ex);
						isError = true;
					}
				});

	}

	/**
	 * 创建领样订单并调起微信或支付宝支付
	 */
	private void requestSampleCharge(final String selectPayType, final String taskID) {
		// Creates the sample order for this task and channel. On success a "wx" order starts
		// WeChat Pay, and anything else is treated as an Alipay order string.
		final RequestParams param = new RequestParams();
		param.put("mission_id", taskID);
		param.put("channel", selectPayType);
		TaskMgr.doPost(WebviewBaseActivity.this, PageViewURL.MISSIONS_SAMPLE_CREATE_ORDER, param, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);

				// Any exception while parsing the response or calling the SDK is printed and
				// swallowed, so the user sees no message.
				if (selectPayType.equals("wx")) {
					try {
						JSONObject jo = new JSONObject(response);
						// The same app id is used to create the API, register the app and fill the
						// request.
						IWXAPI mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WX_APP_ID_PLACEHOLDER", true);
						mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");

						if (mWxApi != null) {

							PayReq req = new PayReq();
							req.appId = "WX_APP_ID_PLACEHOLDER";
							req.partnerId = jo.optString("partnerid");
							req.prepayId = jo.optString("prepayid");
							req.nonceStr = jo.optString("noncestr");
							req.timeStamp = jo.optString("timestamp");
							req.packageValue = jo.optString("package");
							req.sign = jo.optString("sign");

							// Stored for the later success call and the success page; the payment
							// result itself arrives through the local broadcast.
							out_trade_no = jo.optString("out_trade_no");
							channel = jo.optString("channel");
							amount = jo.optString("amount");
							created = jo.optString("created");

							mWxApi.sendReq(req);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject jo = new JSONObject(response);

						// Read by the pay thread below, so it must be assigned before the thread
						// starts.
						orderInfo = jo.optString("alipay");

						out_trade_no = jo.optString("out_trade_no");
						channel = jo.optString("channel");
						amount = jo.optString("amount");
						created = jo.optString("created");

						// payV2 blocks while the Alipay UI runs, so it is run on a new thread and
						// its result map is handed back to the main-thread handler as message 17.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(WebviewBaseActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);

								Message msg = new Message();
								msg.what = 17;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);

			}
		});
	}

	/**
	 * 处理 Ping++ 支付页面返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// pay_result decides the outcome, compared without regard to case: "success" goes
				// on to server verification, "fail" shows the failure toast, and anything else,
				// including null, shows the cancel toast. A non-OK resultCode shows nothing.
				String result = data.getExtras().getString("pay_result"); // 处理返回值
				data.getExtras().getString("error_msg");
				data.getExtras().getString("extra_msg");
				if ("success".equalsIgnoreCase(result)) {
					startPayState();

				} else if ("fail".equalsIgnoreCase(result)) {
					UIUtils.showToastSafe(R.string.buy_failed);
				} else {
					UIUtils.showToastSafe(R.string.buy_cancel);
				}

			}
		}

	}

	/**
	 * 支付状态验证
	 */
	private void startPayState() {
		// Asks the server for the status of order out_trade_no, so out_trade_no must already hold
		// the order from requestSampleCharge.
		RequestParams params = new RequestParams();
		params.put("order_no", out_trade_no);
		TaskMgr.doPost(this, PageViewURL.PAY_STATE, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);

				// Only the exact paid status text leads to startPingTask; every other status shows
				// the failure toast.
				if (jo.optString("status").equals("已支付")) {
					startPingTask();
				} else {
					UIUtils.showToastSafe(R.string.buy_failed);
				}


			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}
		});
	}

	/**
	 * 支付成功后请求
	 */
	private void startPingTask() {


		// Every value sent here comes from fields set earlier by HandlePingPay and
		// requestSampleCharge; when this runs before they are set, the request carries nulls.
		RequestParams param = new RequestParams();
		param.put("id", taskId);
		param.put("consignee_id", addressId);
		param.put("pay_type", pay_type);
		param.put("order_no", out_trade_no);
		param.put("etc", desc);
		TaskMgr.doPost(this, PageViewURL.MISSIONS_SAMPLE_PAY_SUCCESS, param, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// The server signals failure with an "error" key in a normal response, and its
				// text is shown as the toast.
				if (jo.has("error")) {
					UIUtils.showToastSafe(jo.optString("error"));
				} else {
					// For task "12", order "A1", channel "alipay", amount "100" and created "t"
					// the success page gets "12/A1/alipay/100/t".
					String url = taskId + "/" + out_trade_no + "/" + channel + "/" + amount + "/" + created;
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					UIUtils.startActivity(WebviewBaseActivity.this, SamplePaySuccessActivity.class, false, bundle);
				}

			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}
		});

	}
}

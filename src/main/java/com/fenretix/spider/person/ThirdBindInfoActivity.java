/*
 * Hosts a web page for editing a third-party account binding and connects it to native picture
 * picking and social login. The page URL is built from the stored auth token and the id and
 * channel read from the launching intent, and the same URL is reloaded on network or page errors.
 * The addPicture, handelShotImg, commitSucceed and changeAuthorizationBind overrides are hooks
 * inherited from WebviewBaseActivity. Picture hooks send a Base64 image back to the page through
 * the ChoosePictureSucceed script function. The binding hook runs a Weibo or WeChat OAuth login,
 * fetches that profile, posts it to the server, then opens FirstThirdBindInfoActivity and
 * finishes.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.RestClient;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * One click handler serves the back button and both popup rows, dispatching on the clicked view id
 * in onClick.
 */
public class ThirdBindInfoActivity extends WebviewBaseActivity implements
		View.OnClickListener {

	@BindView(R.id.webView)
	WebView webView;
	@BindView(R.id.fl_default)
	FrameLayout fl_default;
	@BindView(R.id.rl_parent)
	RelativeLayout rl_parent;
	@BindView(R.id.rl_left_back)
	RelativeLayout rlLeftBack;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.iv_left)
	ImageView ivLeft;

	/**
	 * id and channel come from intent extras and go into the page URL; channelId and channelNa are
	 * set in changeAuthorizationBind and forwarded in the bundle after a successful bind.
	 */
	private String id, channel, channelId, channelNa;
	private RelativeLayout relative_chose_camera, relative_chose_photo;
	/**
	 * Request codes that onActivityResult matches to decide between the camera and gallery
	 * branches.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int IMAGE_REQUEST_CODE = 3;
	/**
	 * Static reference assigned in initView so other code can reach this activity; nothing here
	 * resets it to null.
	 */
	public static Activity thirdBindInfoInstance = null;
	private PopupWindow popupWindow;
	/**
	 * Fixed temporary file on external storage; the camera writes to it and the TAKE_PICTURE
	 * branch reads the same path back, so each photo overwrites the last.
	 */
	private static final String IMAGE_FILE_NAME = "thirdbind.jpg";
	/**
	 * Assigned only when the camera row is tapped, just before the capture intent is started.
	 */
	private Uri imageUri;
	/**
	 * Chooses the final URL segment, noti when true and other otherwise; stays false when the
	 * intent has no extras.
	 */
	private boolean notification;

	@Override
	public int getLayout() {
		return R.layout.activity_webview_common;
	}

	@Override
	public View initView(View mLoadedView) {
		// Published before the views are set up, so the static reference exists from the first
		// initView call.
		thirdBindInfoInstance = this;
		ivLeft.setImageResource(R.drawable.back_btn_black);
		initDetailView();
		initListener();
		return mLoadedView;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		// Without extras, id and channel stay null and end up in the URL as null text.
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
			channel = getIntent().getExtras().getString("channel");
			notification = getIntent().getExtras().getBoolean("notification");
		}
	}

	private void initDetailView() {
		initWebviewSetting(rl_parent, webView, fl_default);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At full progress the placeholder frame is hidden unless the inherited isError
				// flag is set, in which case it stays visible over the failed page.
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
				// The not-found title is replaced with the commit_info string; any other title is
				// shown only when the URL does not contain it, which keeps a URL-like title off
				// the toolbar.
				if (view.getTitle().equals("找不到网页")) {
					tvTitle.setText(UIUtils.getString(R.string.commit_info));
				} else {
					if (!webView.getUrl().contains(title)) {
						tvTitle.setText(title);
					}
				}
			}
		});

		// Both URLs differ only in the last segment; the same pair is built in onNetError and
		// onh5Error, so a format change must be made in all three places.
		if (notification) {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/noti");
		} else {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/other");
		}
		// Exposes a JavaScriptInterface bound to this activity and web view to the page under the
		// name JsToAndroid.
		webView.addJavascriptInterface(new JavaScriptInterface(
				ThirdBindInfoActivity.this, webView), "JsToAndroid");
	}

	/**
	 * Retries by loading the same URL the page was first opened with.
	 */
	@Override
	public void onNetError() {
		super.onNetError();
		if (notification) {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/noti");
		} else {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/other");
		}
	}

	@Override
	public void onh5Error() {
		super.onh5Error();
		if (notification) {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/noti");
		} else {
			webView.loadUrl("http://h5.bindsite.example:200/ThirdBindEdit/"
					+ UserUtils.loadUserFromSp().getAuth_token() + "/" + id
					+ "/" + channel + "/other");
		}
	}

	private void initListener() {
		rlLeftBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_chose_camera:
			// 拍照
			if(!PermissionUtils.isGrantedAllPermission(this, BottleConstant.cameraPer, "摄像", false)){
				// When the camera permissions are not all granted, the dialog offers the app
				// settings screen; cancelling does nothing and no photo is taken.
				DialogUtils.showMdDialog(this,
						UIUtils.getString(R.string.camera_access_title),UIUtils.getString(R.string.camera_access_msg)
						,UIUtils.getString(R.string.cancel_ed),
						UIUtils.getString(R.string.confirm_ing), new DialogUtils.OnClickConfirmListener() {
							@Override
							public void onConfirm() {
								PermissionUtils.setmActivity(ThirdBindInfoActivity.this);
								PermissionUtils.startAppSettings();
							}

							@Override
							public void onCancel() {

							}
						});
			}else{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					imageUri = FileProvider.getUriForFile(this, "com.fenretix.spider.provider", new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME));
				} else {
					imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
				}
				// 指定照片保存路径（SD卡），thirdbind.jpg为一个临时文件，每次拍照后这个图片都会被替换
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				// popupWindow exists here because these rows are only created inside
				// showPictureDialog.
				popupWindow.dismiss();
			}
			break;
		case R.id.relative_chose_photo:
			// 选取本地
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

			// ACTION_PICK with an image type lets the user choose from the gallery; the result
			// arrives under IMAGE_REQUEST_CODE.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_PICK);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			popupWindow.dismiss();
			break;
		case R.id.rl_left_back:
			// The back button walks the web history first and closes the activity only when there
			// is none.
			if (webView.canGoBack())
				webView.goBack();
			else
				finish();
			break;
		default:
			break;

		}
	}

	/**
	 * The back key is consumed when the web view can go back; otherwise the activity finishes and
	 * the event still goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void addPicture() {
		super.addPicture();
		showPictureDialog();
	}

	/**
	 * Builds a new full-screen popup with a transparent background on every call; the two rows
	 * report to this activity's onClick, and tapping the outer container dismisses it.
	 */
	private void showPictureDialog() {
		popupWindow = new PopupWindow(this);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View view = getLayoutInflater().inflate(R.layout.chose_pics_view, null);
		relative_chose_camera = (RelativeLayout) view
				.findViewById(R.id.relative_chose_camera);
		relative_chose_photo = (RelativeLayout) view
				.findViewById(R.id.relative_chose_photo);
		relative_chose_camera.setOnClickListener(this);
		relative_chose_photo.setOnClickListener(this);
		view.findViewById(R.id.ll_whole_chose_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						popupWindow.dismiss();
					}

				});
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Anchored to the decor view at the bottom start corner.
		popupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.START, -1, -1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to UMShareAPI first, including cancelled ones, so the OAuth
		// flow started in authorization can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Cancelled results skip image handling entirely.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picked URI is queried for the MediaStore DATA column to get a file path,
				// which getSmallBitmap loads scaled down.
				Cursor cursor = getContentResolver().query(data.getData(),
						null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					final String imagePositivePath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					final Bitmap imagePositive = PictureUtil
							.getSmallBitmap(imagePositivePath);
					// The script call is delayed by one second and passes the Base64 image and its
					// path as two quoted string arguments.
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:ChoosePictureSucceed('"
									+ ImageUtils
									.Bitmap2StrByBase64Test(imagePositive)
									+ "','" + imagePositivePath + "')");
						}
					}, 1000);
				}
				if (cursor != null) cursor.close();
				break;
			case TAKE_PICTURE:
				// Because EXTRA_OUTPUT pointed the camera at the temporary file, the photo is read
				// from that file rather than from the result intent.
				File tempPositiveFile = new File(Environment
						.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				final String path = Uri.fromFile(tempPositiveFile).getPath();
				final Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:ChoosePictureSucceed('"
								+ ImageUtils.Bitmap2StrByBase64Test(smallBitmap)
								+ "','" + path + "')");
					}
				}, 1000);
				break;
			}
		}
	}

	@Override
	public void handelShotImg(final String imgUrl) {
		super.handelShotImg(imgUrl);
		// An empty URL is ignored; otherwise the bitmap is fetched from the URL and sent to the
		// page the same way as picked images.
		if (!imgUrl.equals("")) {
			final Bitmap bitmap = ImageUtils.returnBitmap(imgUrl);
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:ChoosePictureSucceed('"
							+ ImageUtils.Bitmap2StrByBase64Test(bitmap) + "','"
							+ imgUrl + "')");
				}
			}, 1000);
		}
	}

	@Override
	public void commitSucceed() {
		super.commitSucceed();
		Intent intent = new Intent();
		// Sends REFRESH_BIND_DATA through LocalBroadcastManager, so only receivers registered in
		// this app see it.
		intent.setAction("REFRESH_BIND_DATA");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void changeAuthorizationBind(String id, String vsetId,
			String channelName) {
		super.changeAuthorizationBind(vsetId, channelName);
		channelId = id;
		channelNa =channelName;
		// Only the exact name 微博 takes the Weibo route; any other channel name is treated as
		// WeChat. Each route first checks that the matching app package is installed and shows a
		// toast if it is not.
		if (channelName.equals("微博")) {
			if (!ViewUtils.isAvailable(ThirdBindInfoActivity.this,
					"com.sina.weibo")) {
				UIUtils.showToastSafe(R.string.weibo_uninstall);
			} else {
				authorization(SHARE_MEDIA.SINA, vsetId);
			}
		} else {
			if (!ViewUtils.isAvailable(ThirdBindInfoActivity.this,
					"com.tencent.mm")) {
				UIUtils.showToastSafe(R.string.weixin_uninstall);
			} else {
				authorization(SHARE_MEDIA.WEIXIN, vsetId);
			}
		}

	}

	private void authorization(final SHARE_MEDIA share_type, final String vestId) {
		// Deleting the stored authorization first makes doOauthVerify ask the user to authorize
		// again instead of reusing an earlier grant.
		UMShareAPI.get(ThirdBindInfoActivity.this).deleteOauth(this, share_type,
				null);
		UMShareAPI.get(ThirdBindInfoActivity.this).doOauthVerify(this,
				share_type, new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA media) {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
										   Map<String, String> map) {
						// The result map is routed by platform; for Weibo the uid is also saved
						// under SINAUSERUID.
						if (platform.equals(SHARE_MEDIA.WEIXIN)) {
							requestWeixinInfo(map, vestId);
						} else if (platform.equals(SHARE_MEDIA.SINA)) {
							requestWeiboInfo(map, vestId);
							SPUtils.saveString("SINAUSERUID",map.get("uid"));
						}
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
										Throwable throwable) {
						// Login errors and cancellation only show a toast; no request is sent.
						UIUtils.showToastSafe(throwable.getMessage());
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						UIUtils.showToastSafe("授权取消");
					}
				});
	}

	private void requestWeixinInfo(final Map<String, String> map, final String vestId) {
		RequestParams params = new RequestParams();
		// WeChat's userinfo endpoint takes the OAuth access_token and openid; on success the
		// nickname, localized channel name, headimgurl and openid go to startBindVestTask.
		params.put("access_token",map.get("access_token"));
		params.put("openid",map.get("openid"));
		RestClient.getInstance(this).doPostRq(this,
				"https://api.weixin.qq.com/sns/userinfo", params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);
						try {
							startBindVestTask(jo.getString("nickname"),getResources().getString(R.string.weixin),
									jo.getString("headimgurl"),jo.getString("openid"),vestId);
						} catch (Exception e) {
							ViewUtils.removeSelfFromParent(loadingView);
						}
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						ViewUtils.removeSelfFromParent(loadingView);
					}
				});
	}

	private void requestWeiboInfo(final Map<String, String> map, final String vestId) {
		RequestParams params = new RequestParams();
		// The token may arrive under access_token or accessToken; access_token is used when
		// present, otherwise accessToken.
		if(map.get("access_token") != null){
			params.put("access_token", map.get("access_token") );
		}else{
			params.put("access_token", map.get("accessToken") );
		}
		params.put("uid", map.get("uid"));
		RestClient.getInstance(this).doGetRq(this,
				"https://api.weibo.com/2/users/show.json", params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);
						try {
							// The Weibo uid comes from the login map, not from the profile
							// response.
							startBindVestTask(jo.getString("name"),getResources().getString(R.string.weibo),
									jo.getString("avatar_hd"), map.get("uid"), vestId);
						} catch (Exception e) {
							ViewUtils.removeSelfFromParent(loadingView);
						}
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						ViewUtils.removeSelfFromParent(loadingView);
					}
				});
	}

	private void startBindVestTask(String nickname,String channel,String avatar_url,
								   String open_id, String vestId) {
		RequestParams params = new RequestParams();
		PageViewURL pageViewURL;
		// When vestId is empty a new vest is created through MANAGE_VEST with the channel name;
		// otherwise UPDATE_CHANNEL_VESTS updates the vest with that id and sends no channel.
		if (vestId.equals("")) {
			pageViewURL = PageViewURL.MANAGE_VEST;
			params.put("nick_name", nickname);
			params.put("avatar_url", avatar_url);
			params.put("open_id", open_id);
			params.put("channel", channel);
		}else {
			pageViewURL = PageViewURL.UPDATE_CHANNEL_VESTS;
			params.put("id", vestId);
			params.put("nick_name", nickname);
			params.put("avatar_url", avatar_url);
			params.put("open_id", open_id);
		}
		TaskMgr.doPost(this, pageViewURL, params,
				new DjHttpRespHandler(false) {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						super.onSuccess(jsonObject);
						// The loading view is removed in every outcome of this request: success,
						// failure, network error and server error.
						ViewUtils.removeSelfFromParent(loadingView);
						// A successful response can still carry an error key; its message is shown
						// and the page is left as it is.
						if (jsonObject.has("error")) {
							UIUtils.showToastSafe(jsonObject.optString("error"));
						} else {
							postRunnable(new Runnable() {
								@Override
								public void run() {
									// On success the page is reloaded, FirstThirdBindInfoActivity
									// is opened with channelId and channelNa, and this activity
									// finishes.
									UIUtils.showToastSafe("绑定成功");
									webView.reload();
									Bundle bundle = new Bundle();
									bundle.putString("id", channelId);
									bundle.putString("channel", channelNa);
									UIUtils.startActivity(ThirdBindInfoActivity.this, FirstThirdBindInfoActivity.class, false, bundle);
									finish();
								}
							});
						}
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						ViewUtils.removeSelfFromParent(loadingView);
					}

					@Override
					public void onNetworkError(Context context, ErrorType error) {
						super.onNetworkError(context, error);
						ViewUtils.removeSelfFromParent(loadingView);
						UIUtils.showToastSafe(UIUtils.getString(R.string.net_error));
					}

					@Override
					public void onServerError() {
						super.onServerError();
						ViewUtils.removeSelfFromParent(loadingView);
						UIUtils.showToastSafe(UIUtils.getString(R.string.server_error));
					}
				});
	}
}

/*
 * Hosts a web page where the user binds a social platform account and submits details, loading a
 * URL built from the saved user's auth token plus the id and channel extras. getBundle must have
 * stored id and channel before initDetailView builds that URL, and the error hooks rebuild the
 * same URL to retry. Picture flow: addPicture opens a popup, a camera or gallery row starts
 * another activity, and onActivityResult or handelShotImg shrinks the image, Base64-encodes it
 * and, after a one-second delay, passes it with its path to the page's ChoosePictureSucceed
 * function. commitSucceed sends a local REFRESH_BIND_DATA broadcast and closes the screen.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.BuildConfig;
import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

import java.io.File;

public class ThirdBindInfoInputActivity extends WebviewBaseActivity implements View.OnClickListener {
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.iv_left)
	ImageView ivLeft;
	@BindView(R.id.rl_left_back)
	RelativeLayout rlLeftBack;
	@BindView(R.id.webView)
	WebView webView;
	@BindView(R.id.rl_parent)
	RelativeLayout rl_parent;
	@BindView(R.id.fl_default)
	FrameLayout fl_default;
	/**
	 * id and channel come from the intent extras and become the last two path segments of the page
	 * URL.
	 */
	private String id;
	private String channel;

	@Override
	public int getLayout() {
		return R.layout.activity_webview_common;
	}

	@Override
	public View initView(View mLoadedView) {
		ivLeft.setImageResource(R.drawable.back_btn_black);
		tvTitle.setText(R.string.bind_hand_social_platform);
		initDetailView();
		initListener();
		return mLoadedView;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		// The launching intent must carry extras; a missing key leaves the field null.
		id = getIntent().getExtras().getString("id");
		channel = getIntent().getExtras().getString("channel");

	}

	private void initDetailView() {
		initWebviewSetting(rl_parent, webView, fl_default);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Once loading reaches 100, the inherited isError flag decides whether the
				// fallback layer fl_default is hidden or left visible.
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
				// A page whose title equals this fixed not-found title keeps the default header
				// text instead.
				if (view.getTitle().equals("找不到网页")) {
					tvTitle.setText(UIUtils.getString(R.string.bind_hand_social_platform));
				} else {
					// A title that appears inside the current URL, such as a bare host or path, is
					// not shown, so the header keeps its previous text.
					if (!webView.getUrl().contains(title)) {
						tvTitle.setText(title);
					}
				}
			}

		});
		// Path segments are token, id and channel in that order, e.g. id 7 and channel 2 end the
		// path with /7/2.
		webView.loadUrl("http://h5.app.example:200/thirdBindAndCommitInfo/"+ UserUtils.loadUserFromSp().getAuth_token()+"/"+ id+"/"+channel);
		//与js交互
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
	}

	@Override
	public void onh5Error() {
		super.onh5Error();
		// Retries rebuild the URL, so they pick up the token currently saved for the user.
		webView.loadUrl("http://h5.app.example:200/thirdBindAndCommitInfo/"+ UserUtils.loadUserFromSp().getAuth_token()+"/"+ id+"/"+channel);
	}

	@Override
	public void onNetError() {
		super.onNetError();
		webView.loadUrl("http://h5.app.example:200/thirdBindAndCommitInfo/"+ UserUtils.loadUserFromSp().getAuth_token()+"/"+ id+"/"+channel);
	}

	private void initListener() {
		rlLeftBack.setOnClickListener(this);

	}

	/**
	 * Created anew by showPictureDialog; the camera and gallery branches dismiss it, so they
	 * depend on the popup having been shown first.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout relative_chose_camera;
	private RelativeLayout relative_chose_photo;
	private static final int TAKE_PICTURE = 0;
	/**
	 * Every capture reuses this name, so a new photo overwrites the previous one, and
	 * onActivityResult finds it again by the same name.
	 */
	private static final String IMAGE_FILE_NAME = "thirdbindinput.jpg";
	/**
	 * TAKE_PICTURE and IMAGE_REQUEST_CODE tell onActivityResult which kind of result arrived.
	 */
	private static final int IMAGE_REQUEST_CODE = 3;
	private Uri imageUri;

	@Override
	public void onClick(View view) {
		// Serves both the header back button and the two popup rows, which showPictureDialog wires
		// to this activity.
		switch (view.getId()) {
			case R.id.rl_left_back:
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					finish();
				break;
			case R.id.relative_chose_camera:
				// If the camera permissions are not all granted, a dialog is shown whose confirm
				// button opens this app's system settings page.
				if (PermissionUtils.isGrantedAllPermission(this, BottleConstant.cameraPer, "摄像", false))
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_SETTINGS,
									Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						imageUri = FileProvider.getUriForFile(ThirdBindInfoInputActivity.this, BuildConfig.APPLICATION_ID + ".provider", new File(Environment
								.getExternalStorageDirectory(), IMAGE_FILE_NAME));
					} else {
						imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
					}
					// The camera app writes the full image to imageUri rather than returning it in
					// the result intent.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					popupWindow.dismiss();
				}else {
					DialogUtils.showMdDialog(this, UIUtils.getString(R.string.camera_access_title),
							UIUtils.getString(R.string.camera_access_msg),
							UIUtils.getString(R.string.cancel_ed),UIUtils.getString(R.string.confirm_ing),
							new DialogUtils.OnClickConfirmListener() {
								@Override
								public void onConfirm() {
									PermissionUtils.setmActivity(ThirdBindInfoInputActivity.this);
									PermissionUtils.startAppSettings();
								}

								@Override
								public void onCancel() {

								}
							});
				}
				break;
			case R.id.relative_chose_photo:
				// The gallery is opened with ACTION_PICK for any image type; the result arrives
				// under IMAGE_REQUEST_CODE.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_SETTINGS,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_PICK);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				popupWindow.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first; when there is none, the activity finishes and the
		// key still goes on to the superclass.
		if (((keyCode == KeyEvent.KEYCODE_BACK))) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void addPicture() {
		super.addPicture();
		showPictureDialog();
	}

	private void showPictureDialog() {
		// A full-screen transparent, focusable popup: tapping its whole-view background outside
		// the two rows dismisses it.
		popupWindow = new PopupWindow(this);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View view = getLayoutInflater().inflate(R.layout.chose_pics_view, null);
		relative_chose_camera = (RelativeLayout) view.findViewById(R.id.relative_chose_camera);
		relative_chose_photo = (RelativeLayout) view.findViewById(R.id.relative_chose_photo);
		relative_chose_camera.setOnClickListener(this);
		relative_chose_photo.setOnClickListener(this);
		view.findViewById(R.id.ll_whole_chose_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Anchored to the window's decor view at the bottom-start corner.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.START | Gravity.BOTTOM, -1, -1);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is handled; request codes other than the two known ones
		// fall through with no action.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// The picked content URI is queried for its DATA column to get a file path; a
					// null or empty cursor skips the page callback.
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						final String imagePositivePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						final Bitmap imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);
						// The page function receives the Base64 image first and the path second,
						// one second after the result arrives.
						webView.postDelayed(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(imagePositive) + "','" + imagePositivePath +
										"')");
							}
						}, 1000);
					}
					// Closed whether or not a row was read.
					if (cursor != null) cursor.close();
					break;
				case TAKE_PICTURE:
					// The photo is read back from the fixed file that EXTRA_OUTPUT pointed at; the
					// result intent is not used.
					final File tempPositiveFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					final String path = Uri.fromFile(tempPositiveFile).getPath();
					final Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(smallBitmap) + "','" + path +
									"')");
						}
					}, 1000);

					break;
			}
		}
	}

	@Override
	public void handelShotImg(String imgUrl) {
		super.handelShotImg(imgUrl);
		// An empty URL is ignored; otherwise the image is loaded through ImageUtils.returnBitmap
		// and sent to the page like a picked picture.
		if (!imgUrl.equals("")) {
			final Bitmap bitmap = ImageUtils.returnBitmap(imgUrl);
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(bitmap) + "','" + imgUrl + "')");
				}
			}, 1000);
		}
	}

	@Override
	public void commitSucceed() {
		super.commitSucceed();
		Intent intent = new Intent();
		// A local broadcast lets other screens registered for REFRESH_BIND_DATA reload their
		// binding data before this one closes.
		intent.setAction("REFRESH_BIND_DATA");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}

/*
 * Shows a certification web page in a WebView and supplies it with ID photos taken by the camera
 * or picked from the gallery. The flag read in getBundle decides both the header layout and
 * whether the page URL ends in "/1" or "/0"; the error callbacks reload that same URL. The
 * overrides isPositive and isNegative record which side of the document is wanted in the
 * isPositive field and open a chooser popup, whose rows start a camera or gallery activity through
 * onClick. onActivityResult then shrinks the image, Base64-encodes it and, a second later, passes
 * it with the side flag and the file path to the page's ScanSucceed function.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.FileUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

import java.io.File;

/**
 * One onClick serves the skip text in the header and both rows of the picture chooser popup,
 * switching on the clicked view's id.
 */
public class CertificationWebActivity extends WebviewBaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_certificaion)
    RelativeLayout rlCertificaion;
    @BindView(R.id.tv_title_num)
    TextView tvTitleNum;
    @BindView(R.id.iv_tab_line)
    ImageView ivTabLine;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.rl_right_text)
    RelativeLayout rlRightText;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;

    /**
     * Read from the "is_first_register" extra. When true, the header shows the step layout with a
     * skip button, the URL ends in "/1", and a successful real-name result forwards to
     * PerfectInfoThreeActivity.
     */
    private boolean isFirstRegister;//是否是第一次完善资料

    @Override
    public int getLayout() {
        return R.layout.activity_certification_webview;
    }


    /**
     * Returns the given view unchanged after registering the skip listener and setting up the web
     * view.
     */
    @Override
    public View initView(View mLoadedView) {
        initListener();
        initDetailView();
        return mLoadedView;
    }


    private void initListener() {
        rlRightText.setOnClickListener(this);
    }

    @Override
    public void getBundle() {
        // Without extras the flag keeps its default false, so the page opens in the normal,
        // non-registration mode.
        if (getIntent().getExtras() != null)
            isFirstRegister = getIntent().getExtras().getBoolean("is_first_register");
    }

    /**
     * Suppresses the lint warning for the addJavascriptInterface call at the end of
     * initDetailView.
     */
    @SuppressLint("JavascriptInterface")

    private void initDetailView() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        // Base class setup that receives the container, the web view and the default layer that
        // covers the page on errors.
        initWebviewSetting(rlCertificaion, webView, fl_default);

        // The header back button steps back through web history and closes the activity only once
        // there is no earlier page.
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

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Visibility of the default layer is decided only when loading reaches 100, using
                // the isError state kept by the base class.
                if (newProgress == 100) {
                    if (!isError) {  //网络和h5无问题
                        fl_default.setVisibility(View.GONE);
                    } else {
                        fl_default.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // In first-registration mode the fixed step title replaces the page title and the
                // header back button is hidden, leaving the skip button as the way on.
                if (isFirstRegister) {
                    //如果是第一次完善资料
                    tvTitle.setText(R.string.perfect_info);
                    tvTitleNum.setText(R.string.two_and_three);
                    tvRightText.setText(R.string.skip);
                    rlRightText.setVisibility(View.VISIBLE);

                    rlLeftBack.setVisibility(View.GONE);
                    ivTabLine.setVisibility(View.VISIBLE);
                } else {
                    rlRightText.setVisibility(View.GONE);
                    rlLeftBack.setVisibility(View.VISIBLE);
                    ivTabLine.setVisibility(View.GONE);
                    if (view.getTitle().equals("找不到网页")) {  //当无网络时
                        // Falls back to the certification string instead of showing the web view's
                        // error title.
                        tvTitle.setText(UIUtils.getString(R.string.certification));
                    } else {
                        // A title that is contained in the current URL is ignored, so the header
                        // keeps its previous text rather than showing an address.
                        if (!webView.getUrl().contains(title)) {
                            tvTitle.setText(title);  //有的时候会是网址把获取的url里加载下
                        }
                    }
                }
            }
        });

        // The URL is the fixed page address, then the stored user's auth token, then "/1" or "/0"
        // for the registration flag; onh5Error and onNetError build the same string, so all three
        // must be changed together.
        if (isFirstRegister) {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" + UserUtils.loadUserFromSp().getAuth_token
                            ()+
                    "/1");
        } else {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" + UserUtils.loadUserFromSp().getAuth_token
                            ()+
                    "/0");
        }
        // Exposes the bridge object to the page's scripts under the name "JsToAndroid".
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    //h5出错时重新加载认证页面
    @Override
    public void onh5Error() {
        // After the base class handles the page error, the certification page is loaded again with
        // the same token and flag suffix.
        super.onh5Error();
        if (isFirstRegister) {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" +
                            UserUtils.loadUserFromSp().getAuth_token() +
                    "/1");
        } else {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" +
                            UserUtils.loadUserFromSp().getAuth_token() +
                    "/0");
        }


    }

    @Override
    public void onNetError() {
        // Same reload as onh5Error, run after the base class handles the network error.
        super.onNetError();
        if (isFirstRegister) {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" +
                            UserUtils.loadUserFromSp().getAuth_token() +
                    "/1");
        } else {
            webView.loadUrl("http://h5.cert-service.example:200/authUserInfoResult/" +
                            UserUtils.loadUserFromSp().getAuth_token() +
                    "/0");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key consumes the event by returning true only while web history remains; on the
        // first page it calls finish and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if (webView.canGoBack()) {  //当本网页可以返回的时候就返回本网页的上一页
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: 0 and 1 for
     * the camera shots of the two sides, 3 for the gallery.
     */
    private static final int IMAGE_REQUEST_CODE = 3;  //相册
    private static final int TAKE_NEGATIVE_PICTURE = 1;  //拍摄反面
    private static final int TAKE_POSITIVE_PICTURE = 0;   //拍摄正面

    /**
     * Files in the external storage root; the camera is told to write here, and onActivityResult
     * reads the same path back.
     */
    private static final String IMAGE_POSITIVE_FILE_NAME = "positive.jpg";   //正面的图片名称
    private static final String IMAGE_NEGATIVE_FILE_NAME = "negative.jpg";
    /**
     * Output URIs handed to the camera through EXTRA_OUTPUT, built as content URIs on Android 7.0
     * and later and as file URIs before that.
     */
    private Uri imageUri;  //正面图片Uri
    private Uri imageNegativeUri;
    /**
     * True for the front side, false for the back. Set before the popup opens and sent to the page
     * as the second ScanSucceed argument.
     */
    private boolean isPositive = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles every result except a cancel. Each branch shrinks the image with PictureUtil,
        // then after 1000 ms calls ScanSucceed with the Base64 image, the side flag and the file
        // path.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: //相册
                    if (isPositive) {
                        // The picked content URI is resolved to a file path by reading the
                        // MediaStore DATA column of its first row.
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final String imagePositivePath = cursor.getString(cursor.getColumnIndexOrThrow
                                    (MediaStore.Images.Media.DATA));
                            final Bitmap imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);

                            // The Runnable reads the isPositive field when it runs, a second
                            // later, not when it is posted.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 路径放入JS字符串前转义
                                    webView.loadUrl("javascript:ScanSucceed('"+ImageUtils.Bitmap2StrByBase64Test
                                            (imagePositive)+"'" +
                                            ","+isPositive+",'"+imagePositivePath.replace("\\", "\\\\")
                                            .replace("'", "\\'")+"')");
                                }
                            }, 1000);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) cursor.close();
                    } else {
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final String imageNegativePath = cursor.getString(cursor.getColumnIndexOrThrow
                                    (MediaStore.Images.Media.DATA));
                            final Bitmap imageNegative = PictureUtil.getSmallBitmap(imageNegativePath);

                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 路径放入JS字符串前转义
                                    webView.loadUrl("javascript:ScanSucceed('"+ImageUtils.Bitmap2StrByBase64Test
                                            (imageNegative)+"'" +
                                            ","+isPositive+",'"+imageNegativePath.replace("\\", "\\\\")
                                            .replace("'", "\\'")+"')");
                                }
                            }, 1000);
                        }
                        if (cursor != null) cursor.close();

                    }

                    break;
                case TAKE_POSITIVE_PICTURE://摄像
                    // The path is rebuilt from the file name the camera was told to write to, not
                    // read from the returned Intent.
                    final String imagePositivePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_POSITIVE_FILE_NAME)).getPath();

                    final Bitmap imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);

                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument is the Base64 text of the shrunk bitmap, and the
                            // third is the plain file path.
                            webView.loadUrl("javascript:ScanSucceed('"+ImageUtils.Bitmap2StrByBase64Test(imagePositive)
                                    +"'" +
                                    ","+isPositive+",'"+imagePositivePath+"')");
                        }
                    }, 1000);

                    break;
                case TAKE_NEGATIVE_PICTURE:
                    final String imageNegativePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            IMAGE_NEGATIVE_FILE_NAME)).getPath();

                    final Bitmap imageNegative = PictureUtil.getSmallBitmap(imageNegativePath);

                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:ScanSucceed('"+ImageUtils.Bitmap2StrByBase64Test(imageNegative)+"'" +
                                    ","+isPositive+",'"+imageNegativePath+"')");
                        }
                    }, 1000);
                    break;
            }
        }

    }

    /**
     * Thin wrapper over FileUtils.isSDCardAvailable.
     */
    private boolean hasSdcard() {
        return FileUtils.isSDCardAvailable();
    }

    /**
     * Recreated by each showPictureDialog call; onClick dismisses it after starting the camera or
     * the gallery.
     */
    private PopupWindow popupWindow;
    private RelativeLayout relative_chose_camera, relative_chose_photo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_chose_camera://拍照
                // When the camera permissions are not all granted, a dialog offers to open the app
                // settings and the method returns without starting the camera.
                if (!PermissionUtils.isGrantedAllPermission(this,
                        BottleConstant.cameraPer, "摄像",
                        false)) {
                    DialogUtils.showMdDialog(this, UIUtils.getString(R.string.camera_access_title),
                            UIUtils.getString(R.string.camera_access_msg),
                            UIUtils.getString(R.string.cancel_ed), UIUtils.getString(R.string.confirm_ing), new
                                    DialogUtils.OnClickConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            PermissionUtils.setmActivity(CertificationWebActivity.this);
                                            PermissionUtils.startAppSettings();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                    return;
                }

                // Requests the storage permissions but does not wait for the answer before
                // starting the camera.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 1);

                if (isPositive) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From Android 7.0 the camera gets a FileProvider content URI and read
                    // permission, and earlier versions get a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0有用

                        // 需要FileProvider
                            imageUri = FileProvider.getUriForFile(this, "com.fenretix.spider.provider", new File
                                            (Environment
                                                    .getExternalStorageDirectory(),
                                            IMAGE_POSITIVE_FILE_NAME));

                    } else {
                        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                IMAGE_POSITIVE_FILE_NAME));
                    }

                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    startActivityForResult(openCameraIntent, TAKE_POSITIVE_PICTURE);
                } else {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0有用

                        // 需要FileProvider
                        imageNegativeUri = FileProvider.getUriForFile(this, "com.fenretix.spider.provider", new File
                                (Environment
                                        .getExternalStorageDirectory(),
                                IMAGE_NEGATIVE_FILE_NAME));
                    } else {

                        imageNegativeUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                IMAGE_NEGATIVE_FILE_NAME));
                    }


                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageNegativeUri);

                    startActivityForResult(openCameraIntent, TAKE_NEGATIVE_PICTURE);
                }

                // The popup exists at this point because these rows are only created inside
                // showPictureDialog.
                popupWindow.dismiss();
                break;
            case R.id.relative_chose_photo://从相册选取图片
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 1);
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
                break;
            case R.id.rl_right_text:
                // Skip forwards to PerfectInfoThreeActivity with personal=complete and closes this
                // screen, the same as a successful first-registration result.
                Bundle bundle = new Bundle();
                bundle.putString("personal", "complete");
                UIUtils.startActivity(this, PerfectInfoThreeActivity.class, false, bundle);
                finish();

                break;
        }
    }

    /**
     * Marks the front side as wanted, then opens the chooser. The order matters because the
     * request codes and result handling read the flag.
     */
    @Override
    public void isPositive() {
        super.isPositive();
        this.isPositive = true;
        showPictureDialog();
    }

    @Override
    public void isNegative() {
        // Marks the back side as wanted, then opens the chooser.
        super.isNegative();
        this.isPositive = false;
        showPictureDialog();
    }

    @Override
    public void realNameSuccess(boolean isSuccess, String message) {
        super.realNameSuccess(isSuccess, message);
        // The message is always shown as a toast. Only a success in first-registration mode also
        // moves on to the next step and finishes this activity.
        UIUtils.showToastSafe(message);

        if (isSuccess)
            if (isFirstRegister) {
                //如果是第一次完善资料
                UIUtils.showToastSafe(R.string.already_commit_certification_toast);
                Bundle bundle = new Bundle();
                bundle.putString("personal", "complete");
                UIUtils.startActivity(CertificationWebActivity.this, PerfectInfoThreeActivity.class, false, bundle);
                CertificationWebActivity.this.finish();
            }
    }

    private void showPictureDialog() {
        // Each call builds a new full-screen transparent popup, so a tap anywhere on the whole
        // view dismisses it, and the two choice rows send their clicks to onClick.
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);//设置属性全屏
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);//为了点击popupwindow之外消失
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
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Shown over the activity's decor view, anchored to the bottom-start corner.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.START | Gravity.BOTTOM, -1, -1);
    }


}

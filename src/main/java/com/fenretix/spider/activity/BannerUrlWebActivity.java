/*
 * Hosts a web page whose address comes from the "url" extra and lets that page ask for pictures.
 * When the base class calls addPicture, a full-screen popup offers camera or gallery. The camera
 * writes to a fixed file on external storage, and the gallery uses the photo picker library with
 * up to five picks. onActivityResult downsizes each image, Base64-encodes it and, one second
 * later, passes it with its path to the page's ChoosePictureSucceed function. Load errors reload
 * the same url, and back steps through web history before closing.
 */
package com.fenretix.spider.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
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

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.UIUtils;

import java.io.File;

import me.iwf.photopicker.PhotoPicker;

public class BannerUrlWebActivity extends WebviewBaseActivity implements View.OnClickListener {
    /**
     * Rebuilt on each showPictureDialog call; onClick dismisses whichever instance is current.
     */
    private PopupWindow popupWindow;
    private RelativeLayout relative_chose_camera, relative_chose_photo;
    /**
     * Every camera shot writes to this same name in the external storage root, so a new shot
     * replaces the previous one.
     */
    private static final String IMAGE_FILE_NAME = "bannerurl.jpg";
    /**
     * Request code for the camera. It must stay distinct from PhotoPicker.REQUEST_CODE, because
     * onActivityResult tells the two results apart only by this code.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Output URI handed to the camera; onActivityResult rebuilds the path from IMAGE_FILE_NAME
     * instead of reading this field.
     */
    private Uri imageUri;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.rl_task_detail)
    RelativeLayout rlTaskDetail;

    /**
     * Page address from the "url" extra; both error hooks reuse it to reload.
     */
    private String url;

    @Override
    public int getLayout() {
        return R.layout.activity_task_detail;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View initView(View mLoadedView) {
        initDetailView();
        return mLoadedView;
    }

    /**
     * Requires the intent to carry extras; a missing "url" leaves the field null when loadUrl
     * runs.
     */
    public void getBundle() {
        super.getBundle();
        url = this.getIntent().getExtras().getString("url");
    }

    private void initDetailView() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(UIUtils.getString(R.string.task_origina_title));
        initWebviewSetting(rlTaskDetail, webView, fl_default);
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
                // At full progress, the base class's isError decides whether the error overlay
                // fl_default is shown.
                if (newProgress == 100) {
                    if (!isError) {
                        fl_default.setVisibility(View.GONE);
                    } else {
                        fl_default.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.loadUrl(url);
        JavaScriptInterface jsInterface = new JavaScriptInterface(this, webView);
        webView.addJavascriptInterface(jsInterface, "JsToAndroid");
    }

    /**
     * Either error hook reloads the same url from scratch.
     */
    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl(url);
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the WebView has history, the key is consumed; otherwise the activity finishes and the
        // event still reaches the superclass.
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

    /**
     * Base-class hook for a picture request; after the superclass runs, it opens the
     * camera/gallery chooser.
     */
    @Override
    public void addPicture() {
        super.addPicture();
        showPictureDialog();
    }

    /**
     * The popup fills the window, and a transparent background is set so that PopupWindow can
     * treat outside touches and back presses as a dismiss. Taps on the content root
     * ll_whole_chose_view close it, while the two option rows are routed to this activity's
     * onClick.
     */
    private void showPictureDialog() {
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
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
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.START, -1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_chose_camera:
                // If isGrantedAllPermission reports that the permissions in
                // BottleConstant.cameraPer are not all granted, the dialog only offers a jump to
                // the app settings screen, and nothing is captured on that path.
                if (!PermissionUtils.isGrantedAllPermission(this, BottleConstant.cameraPer, "摄像", false)) {
                    DialogUtils.showMdDialog(this, UIUtils.getString(R.string.camera_access_title),
                            UIUtils.getString(R.string.camera_access_msg),
                            UIUtils.getString(R.string.cancel_ed), UIUtils.getString(R.string.confirm_ing),
                            new DialogUtils.OnClickConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.setmActivity(BannerUrlWebActivity.this);
                                    PermissionUtils.startAppSettings();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    // requestPermissions is asynchronous, so the camera intent below is sent
                    // without waiting for the answer to request code 1.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest
                            .permission.WRITE_EXTERNAL_STORAGE}, 1);
                /*
				 * 激活相机操作 输出路径是外部存储根目录下的 bannerurl.jpg
				 * */
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageUri = FileProvider.getUriForFile(this, "com.fenretix.spider" + ".provider", new
                                File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    } else {
                        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    }
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    // The chooser closes only after the camera has been launched; on the
                    // permission-dialog path it stays open.
                    popupWindow.dismiss();
                }
                break;
            case R.id.relative_chose_photo:
                // Allows up to five photos, with a camera tile inside the picker and no preview;
                // the results come back under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder().setPhotoCount(5).setShowCamera(true).setPreviewEnabled(false).start(this,
                        PhotoPicker.REQUEST_CODE);
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns here before any result data is touched.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            // The camera result carries no path, so the fixed file is read back and downsized by
            // PictureUtil before encoding.
            case TAKE_PICTURE:
                File temp = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                final String path = Uri.fromFile(temp).getPath();
                final Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
                // The one-second delay moves the Base64 encoding and the script call onto a later
                // UI-thread turn. Both values are wrapped in single quotes inside the script.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test
                                (smallBitmap) + "','" + path + "')");
                    }
                }, 1000);
                break;
            case PhotoPicker.REQUEST_CODE:
                // Each selected photo gets its own delayed call. For example, picking three images
                // sends three ChoosePictureSucceed calls, all about one second after the result
                // arrives.
                for (final String photo : data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)) {
                    final Bitmap bitmap = PictureUtil.getSmallBitmap(photo);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test
                                    (bitmap) + "','" + photo + "')");
                        }
                    }, 1000);
                }
                break;
        }
    }

}

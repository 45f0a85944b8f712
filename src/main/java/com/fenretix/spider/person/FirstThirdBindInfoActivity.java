/*
 * Hosts a web form for editing a third-party binding record and connects it to native features.
 * The page URL is built from the user's auth token, a record id and a channel. Script on the page
 * calls back through the JsToAndroid bridge into the overridden hooks. addPicture opens a
 * camera/gallery popup, and the picked image returns through onActivityResult, where it is decoded
 * and sent back to the page as Base64 by a JavaScript call. changeAuthorizationBind starts a Weibo
 * or WeChat OAuth, fetches the profile from that platform's public API and posts it to the app
 * server to create or update a vest. commitSucceed broadcasts a refresh and closes this screen and
 * the bind list screen.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.content.Context;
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
 * The activity is its own click listener for the back button and for both popup rows, so onClick
 * dispatches on the view id.
 */
public class FirstThirdBindInfoActivity extends WebviewBaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.webView)
    WebView webView;
    /**
     * A new popup is created on each showPictureDialog call, and onClick dismisses it after
     * launching the camera or gallery, so the two row clicks rely on a popup having been shown
     * first.
     */
    private PopupWindow popupWindow;
    private RelativeLayout relative_chose_camera, relative_chose_photo;//选择照片的属性
    private boolean notification;
    private String id;
    private String channel;
    private String channelId;
    private String channelNa;
    /**
     * The camera writes to this file under the external storage root, and onActivityResult reads
     * back the same path, so both must use this name; each capture overwrites the last one.
     */
    private static final String IMAGE_FILE_NAME = "thirdbind.jpg";
    /**
     * The request codes tell onActivityResult whether a result came from the camera (0) or the
     * gallery (3).
     */
    private static final int TAKE_PICTURE = 0x000000;
    private static final int IMAGE_REQUEST_CODE = 3;
    /**
     * Holds a FileProvider content URI on Android N and later, or a plain file URI before that; it
     * is passed to the camera as EXTRA_OUTPUT.
     */
    private Uri imageUri;

    @Override
    public int getLayout() {
        return R.layout.activity_webview_common;
    }

    @Override
    public View initView(View mLoadedView) {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initDetailView();
        initListener();
        return mLoadedView;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // id and channel become the last two path segments of the page URL, which is built here
        // and again in both error reload hooks.
        id = getIntent().getExtras().getString("id");
        channel = getIntent().getExtras().getString("channel");
        if (getIntent().getExtras() != null) {
            // notification stays false when the intent carries no extras.
            notification = getIntent().getExtras().getBoolean("notification");
        }
    }

    private void initDetailView() {
        // The shared WebView setup from the base class runs first; the chrome client set next is
        // this screen's own.
        initWebviewSetting(rl_parent, webView, fl_default);
        webView.setWebChromeClient(new WebChromeClient() {
            //Alert判断框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The placeholder is toggled only at full progress, using the base class's isError
                // flag: it is hidden on a clean load and shown after an error.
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
                // If the WebView reports its error-page title, the header falls back to the
                // commit-info string. Otherwise a title is shown only when it is not contained in
                // the URL, so a page whose reported title is just its address leaves the header
                // unchanged.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.commit_info));
                } else {
                    if (webView.getUrl().contains(title)) {

                    } else {
                        tvTitle.setText(title);
                    }
                }
            }
        });
        // The path is auth token / id / channel. The same string is rebuilt in onNetError and
        // onh5Error, so a format change must be made in all three places.
        webView.loadUrl("http://h5.app.example:200/FirstThirdBindEdit/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + id + "/" + channel);
        // The bridge is exposed to page script under the name JsToAndroid; hooks such as
        // addPicture and commitSucceed are reached through it.
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    @Override
    public void onNetError() {
        super.onNetError();
        // After a network error, the same URL is loaded again as a retry.
        webView.loadUrl("http://h5.app.example:200/FirstThirdBindEdit/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + id + "/" + channel);
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/FirstThirdBindEdit/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + id + "/" + channel);
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // The header back button walks back through the web history first and closes the
                // screen only when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.relative_chose_camera:
                // Without the camera permission, a dialog offers to open the app settings instead
                // of launching the camera, and the popup stays open.
                if (!PermissionUtils.isGrantedAllPermission(this, BottleConstant.cameraPer, "摄像", false)) {
                    DialogUtils.showMdDialog(this, UIUtils.getString(R.string.camera_access_title),
                            UIUtils.getString(R.string.camera_access_msg), UIUtils.getString(R.string.cancel_ed),
                            UIUtils.getString(R.string.confirm_ing), new DialogUtils.OnClickConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.setmActivity(FirstThirdBindInfoActivity.this);
                                    PermissionUtils.startAppSettings();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });

                } else {
                    // The storage permission request is asynchronous; the camera intent is started
                    // right after it without waiting for the user's answer.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 下面这句指定调用相机拍照后的照片存储的路径
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 使用清单文件中配置的authorities
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageUri = FileProvider.getUriForFile(this, "com.fenretix.spider.provider", new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    } else {
                        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    }
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    //选择完关闭popwindow
                    popupWindow.dismiss();
                }

                break;
            case R.id.relative_chose_photo:
                // The gallery path asks for the same permissions, then opens an ACTION_PICK
                // chooser for any image type, with the result returning under IMAGE_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
                Intent intent = new Intent();
                // 开启Pictures画面Type设定为image
                intent.setType("image/*");
                // 使用Intent.ACTION_PICK这个Action
                intent.setAction(Intent.ACTION_PICK);
                // 取得相片后返回本画面
                startActivityForResult(intent, IMAGE_REQUEST_CODE);

                //选择完关闭popwindow
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    //增加图片
    @Override
    public void addPicture() {
        super.addPicture();
        showPictureDialog();
    }


    /**
     * 图片选择弹窗
     */
    private void showPictureDialog() {
        // 自定义弹框
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //这里点击其他地方可以让弹框消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置PopupWindow以外部分的事件是否可用。也可以调用setBackgroundDrawable（new BitmapDrawable（））方法使触屏其他区域的时候弹窗消失。
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);


        // 加载弹框的布局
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


        // 设置布局
        popupWindow.setContentView(view);


        //设置PopupWindow以外部分的事件是否可用。也可以调用setBackgroundDrawable（new BitmapDrawable（））方法使触屏其他区域的时候弹窗消失。
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        //设置PopupWindow显示在Activity中的位置
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.START, -1, -1);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first so that an OAuth flow returning through an
        // activity result can complete. Only after that does a cancelled result stop the image
        // handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        String imagePositivePath;
        final Bitmap imagePositive;
        File tempPositiveFile;
        switch (requestCode) {

            case TAKE_PICTURE:
                // This reads the same fixed file the camera was told to write, as a file path
                // rather than through imageUri.
                tempPositiveFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                imagePositivePath = Uri.fromFile(tempPositiveFile).getPath();
                imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);
                // After a one-second delay, the page's ChoosePictureSucceed function is called
                // with the Base64 image and the file path, each wrapped in single quotes.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(imagePositive) + "','" + imagePositivePath + "')");
                    }
                }, 1000);
                break;
            case IMAGE_REQUEST_CODE:
                // The gallery returns a content URI, and its DATA column is queried to get a file
                // path that PictureUtil can decode.
                Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                if (cursor == null) return;
                if (cursor.moveToFirst()) {
                    imagePositivePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();
                    imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(imagePositive) + "','" + imagePositivePath + "')");
                        }
                    }, 1000);
                    // This break sits only inside the moveToFirst branch. An empty cursor falls
                    // through to the close below, and the page gets no callback.
                    break;
                }
                cursor.close();
        }
    }

    //处理图片转换
    @Override
    public void handelShotImg(String imgUrl) {
        super.handelShotImg(imgUrl);
        // An empty URL is ignored. Otherwise the bitmap is fetched through ImageUtils.returnBitmap
        // on the calling thread and sent to the page one second later.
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

    //提交成功后关闭界面
    @Override
    public void commitSucceed() {
        super.commitSucceed();
        Intent intent = new Intent();
        // A local REFRESH_BIND_DATA broadcast tells listeners to reload their binding data. The
        // bind list screen is also closed through its static instance, so both screens finish
        // together.
        intent.setAction("REFRESH_BIND_DATA");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (ThirdBindInfoActivity.thirdBindInfoInstance != null) {
            ThirdBindInfoActivity.thirdBindInfoInstance.finish();
        }
        finish();
    }

    @Override
    public void changeAuthorizationBind(String vsetId, String channelName) {
        super.changeAuthorizationBind(vsetId, channelName);
        // Only an exact match on the Weibo label selects SINA; every other name is treated as
        // WeChat. For example, "微博" maps to SINA, and any other value maps to WEIXIN. Each branch
        // first checks that the platform's client package is installed and shows a toast if it is
        // not.
        if (channelName.equals("微博")) {
            if (!ViewUtils.isAvailable(this, "com.sina.weibo")) {
                UIUtils.showToastSafe(R.string.weibo_uninstall);
            } else {
                authorization(SHARE_MEDIA.SINA, vsetId);
            }
        } else {
            if (!ViewUtils.isAvailable(this, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
            } else {
                authorization(SHARE_MEDIA.WEIXIN, vsetId);
            }
        }
    }
    @Override
    public void changeAuthorizationBind(String id,String vsetId, String channelName) {
        // This overload also stores the record id and channel name in fields, then follows the
        // same platform routing.
        super.changeAuthorizationBind(vsetId, channelName);
        channelId = id;
        channelNa = channelName;
        if (channelName.equals("微博")) {
            if (!ViewUtils.isAvailable(this, "com.sina.weibo")) {
                UIUtils.showToastSafe(R.string.weibo_uninstall);
            } else {
                authorization(SHARE_MEDIA.SINA, vsetId);
            }
        } else {
            if (!ViewUtils.isAvailable(this, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
            } else {
                authorization(SHARE_MEDIA.WEIXIN, vsetId);
            }
        }
    }


    /**
     * 授权
     **/
    private void authorization(SHARE_MEDIA platform, String vestId) {
        // Any stored authorization for the platform is cleared before the verify flow starts
        // again.
        UMShareAPI.get(this).deleteOauth(this, platform, null);
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }


            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    requestWeixinInfo(data, vestId);
                } else if (platform.equals(SHARE_MEDIA.SINA)) {
                    requestWeiboInfo(data, vestId);
                    SPUtils.saveString("SINAUSERUID",data.get("uid"));
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                UIUtils.showToastSafe(t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                UIUtils.showToastSafe("授权取消");
            }
        });
    }

    /**
     * 获取微信信息
     **/
    private void requestWeixinInfo(Map<String, String> data, String vestId) {
        RequestParams params = new RequestParams();
        // The WeChat profile lookup sends the OAuth token and openid. The response's nickname,
        // headimgurl and openid feed startBindVestTask.
        params.put("access_token", data.get("access_token"));
        params.put("openid", data.get("openid"));
        RestClient.getInstance(this).doPostRq(this, "https://api.weixin.qq.com/sns/userinfo", params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    startBindVestTask(jo.getString("nickname"), getResources().getString(R.string.weixin), jo.getString("headimgurl"), jo.getString("openid"), vestId);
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

    /**
     * 获取微博信息
     **/
    private void requestWeiboInfo(final Map<String, String> data, String vestId) {
        RequestParams params = new RequestParams();
        // The Weibo auth map may carry the token as access_token or as accessToken; the first key
        // is used when it is non-null.
        if (data.get("access_token") != null) {
            params.put("access_token", data.get("access_token"));
        } else {
            params.put("access_token", data.get("accessToken"));
        }
        params.put("uid", data.get("uid"));
        RestClient.getInstance(this).doGetRq(this, "https://api.weibo.com/2/users/show.json", params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    // The open id comes from the uid in the auth data, not from the profile
                    // response.
                    startBindVestTask(jo.getString("name"), getResources().getString(R.string.weibo), jo.getString("avatar_hd"), data.get("uid"), vestId);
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

    /**
     * 绑定新增马甲
     **/
    private void startBindVestTask(String nickname, String channel, String avaterUrl, String openId, String vestId) {
        RequestParams params = new RequestParams();
        PageViewURL pageViewURL;
        // An empty vestId creates a new vest through MANAGE_VEST and includes the channel label.
        // Any other value updates that vest through UPDATE_CHANNEL_VESTS by id, with no channel.
        // For example, "" leads to a create and "12" leads to an update of id 12.
        if (vestId.equals("")) {
            pageViewURL = PageViewURL.MANAGE_VEST;
            params.put("nick_name", nickname);
            params.put("avatar_url", avaterUrl);
            params.put("open_id", openId);
            params.put("channel", channel);
        }else {
            pageViewURL = PageViewURL.UPDATE_CHANNEL_VESTS;
            params.put("id",vestId);
            params.put("nick_name", nickname);
            params.put("avatar_url", avaterUrl);
            params.put("open_id", openId);
        }
        TaskMgr.doPost(this, pageViewURL, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                ViewUtils.removeSelfFromParent(loadingView);
                // Server-side failures arrive in a successful response under an "error" key, whose
                // text is shown as a toast.
                if (jsonObject.has("error")) {
                    UIUtils.showToastSafe(jsonObject.optString("error"));
                } else {
                    // On success, a toast is shown and the page is reloaded so it displays the new
                    // binding.
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToastSafe("绑定成功");
                            webView.reload();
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
            public void onNetworkError(Context context, ErrorType errorType) {
                // Network and server errors both remove the loading view and show their own
                // message.
                super.onNetworkError(context, errorType);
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

/*
 * Shows one task's web page in a WebView and connects that page to native features. The receiver
 * turns app-wide broadcasts into page reloads or JavaScript calls. initView asks for storage
 * permission, registers the receiver and builds the page. The page URL is made from taskId, which
 * getBundle reads from the launching intent, plus the saved user's token and id. For pictures,
 * addPicture opens a chooser popup, onClick starts the camera or the gallery, and onActivityResult
 * scales the picture and hands it to the page's ChoosePictureSucceed as Base64 plus a path.
 * Long-pressing a page image offers copying its URL or downloading it with SaveImage.
 */
package com.fenretix.spider.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.bean.TaskDetailBean;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.ImageUtils;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.PictureUtil;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.view.ItemLongClickedPopWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class TaskDetailActivity extends WebviewBaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera intent; onActivityResult matches it to read the captured file
     * back from IMAGE_FILE_NAME.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Single request code shared by every permission request in this class.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code for the gallery pick; its result carries a content URI that onActivityResult
     * queries for a file path.
     */
    private static final int IMAGE_REQUEST_CODE = 3;
    /**
     * Fixed file name in the root of external storage, used both as the camera output and when
     * reading the capture back, so each new photo overwrites the last one.
     */
    private static final String IMAGE_FILE_NAME = "bannerurl.jpg";
    /**
     * Camera output location chosen in onClick: a file URI before Android N, a FileProvider
     * content URI from N on.
     */
    private Uri imageUri;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_set_icon)
    ImageView ivSetIcon;
    @BindView(R.id.rl_right)
    RelativeLayout rlRight;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fl_default)
    FrameLayout fl_default;
    @BindView(R.id.rl_task_detail)
    RelativeLayout rlTaskDetail;
    @BindView(R.id.rl_left_back_task_detail)
    RelativeLayout rlLeftBackTaskDetail;
    @BindView(R.id.rl_right_task_detail)
    RelativeLayout rlRightTaskDetail;
    @BindView(R.id.rl_title_task_detail)
    RelativeLayout rlTitleTaskDetail;
    /**
     * Task id taken from the launching intent; it goes into the page URL and into the share
     * request.
     */
    private int taskId;
    /**
     * Chooser popup from showPictureDialog; the camera and gallery branches of onClick dismiss it
     * once they start their activity.
     */
    private PopupWindow popupWindow;
    private RelativeLayout relative_chose_camera, relative_chose_photo;
    /**
     * downX and downY hold the position of the last long press as reported to gestureDetector; the
     * image popup is shown at that offset.
     */
    private int downX;
    private int downY;
    private GestureDetector gestureDetector;
    /**
     * Each branch posts its work to the WebView rather than touching it directly, and most wait 1
     * s before running the page's JavaScript.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token is read from the saved user when the delayed call runs, not when the
            // broadcast arrives, so it reflects the login that just finished.
            if ("com.fenretix.spider.action.login".equals(intent.getAction())) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The token is placed raw inside a double-quoted JavaScript string.
                        webView.loadUrl("javascript:ReceiveAuthToken(\""
                                + UserUtils.loadUserFromSp().getAuth_token()
                                + "\")");
                    }
                }, 1000);
            } else if ("action_login".equals(intent.getAction())) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:Refresh()");
                    }
                }, 1000);
            } else if ("com.fenretix.spider.action.sample.pay.success".equals(intent.getAction())) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                    }
                }, 1000);
            } else if ("REFRESH_TASK_DETAIL".equals(intent.getAction())) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:RefreshTaskDetails()");
                    }
                }, 1000);
            } else if ("PAY_SUCCESS_REFRESH_TASK_DETAIL".equals(intent.getAction())) {
                // The reload is posted first, and the black-cover call 1.5 s later, so the call
                // reaches the reloaded page rather than the old one.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                    }
                });
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:ShowTaskDetailsBlackCover()");
                    }
                }, 1500);
            } else if ("ACTION_GET_MISSION_NOTIFICATION".equals(intent.getAction())) {
                // String.valueOf turns a missing extra into the text "null", so JSONObject.quote
                // never receives null; a value such as a"b becomes the call
                // getMissionState("a\"b").
                String getResult = intent.getExtras().getString("getResult");
                // The text goes to the page as a JSON-quoted JavaScript string literal
                final String call = "getMissionState(" + JSONObject.quote(String.valueOf(getResult)) + ")";
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript does not URL-decode the text as loadUrl("javascript:") does
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(call, null);
                        } else {
                            // loadUrl percent-decodes its text, so each % is escaped first; for
                            // example 50% is sent as 50%25 and reaches the page as 50%.
                            webView.loadUrl("javascript:" + call.replace("%", "%25"));
                        }
                    }
                }, 1500);
            } else if ("NO_PAY_SUCCESS_REFRESH_TASK_DETAIL".equals(intent.getAction())) {
                // Same reload as the paid case, but with no black cover afterwards.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                    }
                });
            }
        }
    };
    /**
     * URL of the image last long-pressed; the copy action and SaveImage both read it, SaveImage on
     * its background thread.
     */
    private String imgurl = "";


    /**
     * Registers with both the system broadcast path and LocalBroadcastManager, so an action sent
     * either way reaches the same receiver; onDestroy undoes both through unRegistReceiver.
     */
    protected void registReceiverTaskDetail() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.fenretix.spider.action.login");
        mFilter.addAction("action_login");
        mFilter.addAction("com.fenretix.spider.action.sample.pay.success");
        mFilter.addAction("REFRESH_TASK_DETAIL");
        mFilter.addAction("PAY_SUCCESS_REFRESH_TASK_DETAIL");
        mFilter.addAction("NO_PAY_SUCCESS_REFRESH_TASK_DETAIL");
        mFilter.addAction("ACTION_GET_MISSION_NOTIFICATION");
        registerReceiver(broadcastReceiver, mFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, mFilter);
    }

    /**
     * 删除之前的广播
     */
    @Override
    protected void unRegistReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy from failing in that case.
        try {
            unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_task_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        // Runtime permission checks only apply from Android M on; older versions grant storage at
        // install.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestAlertWindowPermission();
            }
        }
        // The receiver is registered before the page starts loading, so broadcasts sent while it
        // loads are still handled.
        registReceiverTaskDetail();
        initTaskDetailView();
        return mLoadedView;
    }

    private void requestAlertWindowPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistReceiver();
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // Bundle.getInt returns 0 when the key is missing, which would then go into the page URL
        // as the task id.
        taskId = getIntent().getExtras().getInt("extra.task.id");
    }

    private void initTaskDetailView() {
        // Only long presses are recorded, and only to place the image popup.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                downX = (int) e.getX();
                downY = (int) e.getY();
            }
        });
        ivLeft.setImageResource(R.drawable.back_btn_black);
        initWebviewSetting(rlTaskDetail, webView, fl_default);
        rlLeftBack.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        rlLeftBackTaskDetail.setOnClickListener(this);
        rlRightTaskDetail.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100% progress, the isError flag decides whether the fl_default error overlay
                // hides or stays visible.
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
                // A fixed error-page title resets the header to the task detail title. Titles
                // found inside the current URL are ignored, which skips a page that shows its
                // address as a title. The task detail title switches to the second header, the one
                // with its own back and share buttons.
                if (view.getTitle().equals("找不到网页")) {
                    tvTitle.setText(UIUtils.getString(R.string.task_detail_title));
                } else {
                    if (!webView.getUrl().contains(title)) {
                        tvTitle.setText(title);
                        if (title.equals(UIUtils.getString(R.string.task_detail_title))) {
                            rlTitle.setVisibility(View.GONE);
                            rlTitleTaskDetail.setVisibility(View.VISIBLE);
                        } else {
                            rlTitle.setVisibility(View.VISIBLE);
                            rlTitleTaskDetail.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for a null or unknown hit lets the WebView keep its default
                // long-press handling.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE)
                    return false;

                // 弹出菜单
                ItemLongClickedPopWindow itemLongClickedPopWindow = new ItemLongClickedPopWindow(TaskDetailActivity.this, WebView.HitTestResult.IMAGE_TYPE, UIUtils.dip2px(120), UIUtils.dip2px(90));
                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                        // 保存图片
                        imgurl = result.getExtra();
                        itemLongClickedPopWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, downX,
                                downY);
                        break;
                }

                itemLongClickedPopWindow.getView(R.id.item_longclicked_viewImage).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // Copies imgurl as plain text to the clipboard, then confirms with a
                        // toast.
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) TaskDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        ClipData mClipData = ClipData.newPlainText("Label", imgurl);
                        cm.setPrimaryClip(mClipData);
                        UIUtils.showToastSafe(getResources().getString(R.string.copy_success));
                        itemLongClickedPopWindow.dismiss();
                    }
                });
                itemLongClickedPopWindow.getView(R.id.item_longclicked_saveImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemLongClickedPopWindow.dismiss();
                        // Closes the popup before the download starts; SaveImage reports the
                        // outcome with its own toast.
                        new TaskDetailActivity.SaveImage().execute();
                    }
                });
                // Returning true consumes the long click, so the WebView shows no default menu
                // over the popup.
                return true;
            }
        });


        // The path carries task id, saved token, a 0 flag and user id. The share link in
        // requestTaskDetailInfo uses 1 in the flag slot and the text null for the token. The
        // JavaScript interface is added right after the load call.
        webView.loadUrl("http://h5.taskhost.example:200/task_detail/"
                + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/0/" + UserUtils.loadUserFromSp().getId());
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
    }

    /**
     * 点击重新加载
     */
    @Override
    public void onNetError() {
        super.onNetError();
        // The URL is rebuilt instead of reused, so a retry picks up the current saved token and
        // user id.
        webView.loadUrl("http://h5.taskhost.example:200/task_detail/"
                + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/0/" + UserUtils.loadUserFromSp().getId());
    }

    /**
     * 点击重新加载页面
     */
    @Override
    public void onh5Error() {
        super.onh5Error();
        // Same rebuild as onNetError, for page errors instead of network errors.
        webView.loadUrl("http://h5.taskhost.example:200/task_detail/"
                + taskId + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/0/" + UserUtils.loadUserFromSp().getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键，WebView能够回退网页
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (UIUtils.getString(R.string.edit_push_title).equals(webView.getTitle())) {
                DialogUtils.showMdDialog(this, null, getResources().getString(R.string.task_original_execute_detail_tips), null, null, new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        webView.goBack();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (UIUtils.getString(R.string.task_detail_title).equals(webView.getTitle())) {
                finish();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void addPicture() {
        super.addPicture();
        // The base class's addPicture runs first; this subclass then shows its own camera or
        // gallery chooser.
        showPictureDialog();

    }

    /**
     * 展示选择popwindow
     *
     */
    private void showPictureDialog() {
        // A full-screen, transparent and focusable popup, so touches outside the chooser panel
        // land on the popup's own layout.
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(RadioGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(RadioGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View view = getLayoutInflater().inflate(
                R.layout.chose_pics_view, null);
        relative_chose_camera = (RelativeLayout) view.findViewById(R.id.relative_chose_camera);
        relative_chose_photo = (RelativeLayout) view.findViewById(R.id.relative_chose_photo);
        relative_chose_camera.setOnClickListener(this);
        relative_chose_photo.setOnClickListener(this);
        // A tap on the outer layout closes the chooser without picking anything.
        view.findViewById(R.id.ll_whole_chose_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Shown at bottom-start of the decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.START | Gravity.BOTTOM, -1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back_task_detail:
                finish();
                break;

            case R.id.rl_right_task_detail:

                // When UserUtils.isAny() is true the user is sent to LoginActivity; otherwise the
                // share data is fetched.
                if (UserUtils.isAny()) {
                    UIUtils.startActivity(this, LoginActivity.class, false, null);
                } else {
                    requestTaskDetailInfo();
                }
                break;
            case R.id.relative_chose_camera:
                // Without camera permission, a dialog offers to open the app's system settings and
                // no capture starts; with it, the camera opens at once.
                if (!PermissionUtils.isGrantedAllPermission(this, BottleConstant.cameraPer, "摄像", false)) {
                    DialogUtils.showMdDialog(this, UIUtils.getString(R.string.camera_access_title), UIUtils.getString(R.string.camera_access_msg), UIUtils.getString(R.string.cancel_ed), UIUtils.getString(R.string.confirm_ing), new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionUtils.setmActivity(TaskDetailActivity.this);
                            PermissionUtils.startAppSettings();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From Android N, passing a file URI in an intent throws
                    // FileUriExposedException, so the file is exposed through the FileProvider
                    // authority with a read grant.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // 设置FLAG_GRANT_READ_URI_PERMISSION
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //通过FileProvider创建一个content类型的Uri

                        imageUri = FileProvider.getUriForFile(this, "com.fenretix.spider.provider", new File(Environment
                                .getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    } else {
                        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
                    }
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The photo is written to imageUri, and the result comes back under
                    // TAKE_PICTURE.
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                    popupWindow.dismiss();
                }


                break;
            case R.id.relative_chose_photo:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
                break;

            case R.id.rl_left_back:
                // Same back rules as onKeyDown, for the back button in the first title bar.
                if (UIUtils.getString(R.string.edit_push_title).equals(webView.getTitle())) {
                    DialogUtils.showMdDialog(this, null, getResources().getString(R.string.task_original_execute_detail_tips), null, null, new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            webView.goBack();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (UIUtils.getString(R.string.task_detail_title).equals(webView.getTitle())) {
                    finish();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.rl_right:
                // The share action in this title bar only works while the task detail page is
                // shown.
                if (UIUtils.getString(R.string.task_detail_title).equals(webView.getTitle())) {
                    if (UserUtils.isAny()) {
                        UIUtils.startActivity(this, LoginActivity.class, false, null);
                    } else {
                        requestTaskDetailInfo();
                    }
                }
                break;
        }
    }

    /**
     * 任务详情信息
     */
    private void requestTaskDetailInfo() {
        HashMap<String, Object> params = new HashMap<>();
        // The only parameter is the task id.
        params.put("id", taskId);

        RxFactory.httpApi().getMissionInfo(params)
                .compose(new DefaultTransformer<Result<TaskDetailBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<TaskDetailBean.ItemsBean>>(TaskDetailActivity.this) {
                    @Override
                    public void onNext(Result<TaskDetailBean.ItemsBean> itemsBeanResult) {
                        // The loading view is removed on both success and error, so it cannot stay
                        // on screen.
                        ViewUtils.removeSelfFromParent(loadingView);
                        if (itemsBeanResult != null) {
                            // The items are turned into JSON and parsed back as a list of
                            // ItemsBean, of which only the first is used.
                            String json = JSONUtils.toJson(itemsBeanResult.getItems());
                            TaskDetailBean.ItemsBean itemsBean = JSONUtils.getObjectList(json, TaskDetailBean.ItemsBean.class).get(0);
                            // Store alias plus the first entry of the first channel; for example,
                            // alias StoreA and channel B give StoreAB, which is formatted into the
                            // share title.
                            String storeAndChannel = itemsBean.business_store_alias + itemsBean.channels.get(0).get(0);
                            String title = String.format(UIUtils.getString(R.string.task_detail_share_title_top), storeAndChannel);
                            // The link is opened by others: its token slot carries what an anonymous user's page sends
                            if (itemsBean.platform.equals("all")) {
                                // Only tasks for platform "all" get a mini-program page path with
                                // task id and user id, and the popup flag set to true; other tasks
                                // pass false and an empty path.
                                String weixinUrl = "pages/task/taskDetail/taskDetail?id=" + taskId + "&userId=" + UserUtils.loadUserFromSp().getId();

                                DialogUtils.showTopPopuwindow(TaskDetailActivity.this, title,
                                        "http://h5.taskhost.example:200/task_detail/"
                                                + taskId + "/null/1/" + UserUtils.loadUserFromSp().getId(), 1, true, weixinUrl);
                            } else {
                                DialogUtils.showTopPopuwindow(TaskDetailActivity.this, title,
                                        "http://h5.taskhost.example:200/task_detail/"
                                                + taskId + "/null/1/" + UserUtils.loadUserFromSp().getId(), 1, false, "");
                            }
                        }
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        ViewUtils.removeSelfFromParent(loadingView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Cursor cursor = resolver.query(data.getData(), null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            final String imagePositivePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            // The picture is scaled down before Base64 encoding, keeping the
                            // JavaScript URL smaller.
                            final Bitmap imagePositive = PictureUtil.getSmallBitmap(imagePositivePath);
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 1 s the page gets the Base64 text and the original
                                    // file path, each inside single quotes.
                                    webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(imagePositive) + "','" + imagePositivePath + "')");
                                }
                            }, 1000);
                        }
                    }
                    break;
                case TAKE_PICTURE:
                    // Reads the same fixed file the camera was told to write, whichever URI form
                    // was passed as the output.
                    File tempPositiveFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(tempPositiveFile);
                    intent.setData(uri);
                    // The media scan broadcast makes the new photo show up in gallery apps.
                    sendBroadcast(intent);

                    // The file URI's path is the file's absolute path; it goes to the page next to
                    // the Base64 image.
                    final String path = Uri.fromFile(tempPositiveFile).getPath();
                    final Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(smallBitmap) + "','" + path + "')");
                        }
                    }, 1000);
                    break;
            }

        }
    }

    @Override
    public void handelOriginalInputImg(String[] imgUrl) {
        super.handelOriginalInputImg(imgUrl);
        // Each URL is turned into a bitmap by ImageUtils.returnBitmap, and a ChoosePictureSucceed
        // call is posted with the same 1 s delay, so all calls run in loop order about 1 s later.
        for (int i = 0; i < imgUrl.length; i++) {
            final Bitmap bitmap = ImageUtils.returnBitmap(imgUrl[i]);
            // finalI fixes the loop index for the Runnable, since an anonymous class can only
            // capture effectively final locals.
            final int finalI = i;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:ChoosePictureSucceed('" + ImageUtils.Bitmap2StrByBase64Test(bitmap) + "','" + imgUrl[finalI] + "')");
                }
            }, 1000);
        }


    }


    // 保存图片的步骤
    private class SaveImage extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread and returns a message for the toast: the saved path on
         * success, the exception text on failure.
         */
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                // Images go to a Download folder under external storage, which is created when it
                // does not exist.
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // For example, .../a/pic.png keeps .png, while .../v1.2/pic has its last dot
                // before the last slash and so gets .jpg.
                int idx = imgurl.lastIndexOf(".");
                // The extension comes from the last path segment only; without one the file is saved as .jpg
                String ext = idx > imgurl.lastIndexOf("/") ? imgurl.substring(idx) : ".jpg";
                // The name is the current time in milliseconds, so repeated saves of one image do
                // not overwrite each other.
                file = new File(sdcard + "/Download/" + new Date().getTime() + ext);
                InputStream inputStream = null;
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // On a reply other than 200, inputStream stays null, the read below throws, and
                // the catch turns that into the failure message.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                result = "图片已保存至：" + file.getAbsolutePath();
                // Makes the saved image visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {
                // Every failure, including bad URLs, network errors and file errors, ends here as
                // a message instead of escaping the task.
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, where the toast can be shown.
            UIUtils.showToastSafe(result);
        }
    }
}

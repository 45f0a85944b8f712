/*
 * Hosts the app's home screen as a WebView page loaded with the stored user's auth token, and
 * passes native events into that page as JavaScript calls. In-app broadcasts feed a queue of
 * scrolling notices, push a fresh token after re-login or an avatar change, refresh the
 * unread-message badge, reload the page on logout, and ask for permission to install from unknown
 * sources. A server status request runs at start. On a server error, an error view with a retry
 * button covers the page, and the next successful check reloads the home page. First launch shows
 * a user agreement dialog whose accept button stores a flag and starts the update check; later
 * launches start the update check directly.
 */
package com.fenretix.spider.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.db.MessageDBHelper;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.login.RegisterSuccessNewActivity;
import com.fenretix.spider.person.UserAgreementActivity;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.tools.version.UIRefreshHelper;
import com.fenretix.spider.tools.version.UpdateDialog;
import com.fenretix.spider.view.CircleImageView;
import com.fenretix.spider.view.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Relies on the WebView base activity for initWebviewSetting, loadingView, isError and the
 * onNetError and onh5Error callbacks overridden below.
 */
public class MainActivity extends WebviewBaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fl_default)
    FrameLayout flDefault;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    @BindView(R.id.civ_lamp)
    CircleImageView civ_lamp;
    @BindView(R.id.ll_horse_lamp)
    LinearLayout ll_horse_lamp;
    @BindView(R.id.tv_lamp)
    TextView tv_lamp;
    @BindView(R.id.fl_serve_error)
    FrameLayout fl_serve_error;
    /**
     * Back presses on the activity within the current two-second window; handler message MSG_EXIT
     * sets it back to 0.
     */
    private int count = 0;
    /**
     * Both codes must match the handler's case labels: 0 resets count and 17 resets countTemp.
     */
    private int MSG_EXIT = 0;
    private int MSG_EXIT_TEMP = 17;
    /**
     * Back presses counted while the agreement dialog has focus, kept apart from count so each
     * window resets on its own.
     */
    public int countTemp = 0;
    /**
     * FIFO queue of notice texts; the handler always shows and removes index 0.
     */
    private ArrayList<String> lampList = new ArrayList<>();
    /**
     * Set to the current activity in initView so other classes can reach it statically; nothing
     * here sets it back to null.
     */
    public static Activity instance = null;
    /**
     * Becomes true after the first server error, so that a later successful status check reloads
     * the home page.
     */
    private boolean isFirstError = false;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Built once in setServeView and reused each time the error view or the loading view is added.
     */
    private FrameLayout.LayoutParams flLayout;
    private View serveError;
    private MaterialDialog mMaterialDialog;
    /**
     * A Handler built without a Looper binds to the creating thread, here the main thread, so its
     * cases may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    count = 0;
                    break;
                case 17:
                    countTemp = 0;
                    break;
                // Timed step of the notice queue: it shows the next text and schedules itself 6
                // seconds later, or hides the bar when the queue is empty. Example: one text
                // queued, case 16 shows it at t=0, and at t=6s case 1 finds the list empty and
                // hides the bar.
                case 1:
                    if (lampList.size() != 0) {
                        tv_lamp.setText(lampList.get(0));
                        lampList.remove(0);
                        handler.sendEmptyMessageDelayed(1, 6000);
                    } else {
                        ll_horse_lamp.setVisibility(View.GONE);
                    }
                    break;
                // Sent once per notice broadcast; it shows the head at once and starts a 6-second
                // case-1 chain, but it never hides the bar.
                case 16:
                    if (lampList.size() != 0) {
                        tv_lamp.setText(lampList.get(0));
                        lampList.remove(0);
                        handler.sendEmptyMessageDelayed(1, 6000);
                    }
                    break;
            }
        }
    };
    /**
     * Read in getBundle; when true, initView opens the registration success screen on top.
     */
    private boolean is_first_register = false;

    /**
     * 接收广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Queues the notice and makes the bar visible; message 16 then puts the text on
            // screen.
            if ("com.fenretix.spider.action.msg.lamp".equals(intent.getAction())) {
                String msg = intent.getExtras().getString("msg");
                lampList.add(msg);
                ll_horse_lamp.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(16);
            } else if ("com.fenretix.spider.action.login".equals(intent.getAction()) || "com.fenretix.spider.action.update.avatar".equals(intent.getAction())) {//网站自动重登 ，修改头像
                // The token is read when the runnable runs, 100 ms later, and passed as a quoted
                // string to the page's ReceiveAuthToken function.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:ReceiveAuthToken(\"" + UserUtils.loadUserFromSp().getAuth_token() + "\")");
                    }
                }, 100);
            } else if ("com.fenretix.spider.action.new.message".equals(intent.getAction())) {//有新消息刷新小红点
                msgNum();
            } else if ("com.fenretix.spider.action.logout".equals(intent.getAction())) {//退出登陆
                webView.reload();
            } else if ("ACTION_SYSTEM_EIGHT".equals(intent.getAction())) {//显示打开未知来源权限
                // Confirm opens the unknown-sources settings only on API 26 and above; cancel does
                // nothing.
                DialogUtils.showMdDialog(MainActivity.this, "获取未知来源安装权限", "安装应用需要打开未知来源权限，请去设置中开启权限"
                        , UIUtils.getString(R.string.cancel_ed), UIUtils.getString(R.string.confirm_ing), new DialogUtils.OnClickConfirmListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onConfirm() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }

                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    };

    /**
     * LocalBroadcastManager only delivers intents sent through it inside this process, and
     * onReceive sees only the actions added here.
     */
    @Override
    protected void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenretix.spider.action.msg.lamp");
        filter.addAction("com.fenretix.spider.action.login");
        filter.addAction("com.fenretix.spider.action.new.message");
        filter.addAction("com.fenretix.spider.action.update.avatar");
        filter.addAction("com.fenretix.spider.action.logout");
        filter.addAction("ACTION_SYSTEM_EIGHT");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void unRegistReceiver() {
        // Paired with the registration made in initView; called from onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // getBoolean returns false when the key is absent, so a launch without the extra never
        // opens the success screen.
        if (getIntent().getExtras() != null) {
            is_first_register = getIntent().getExtras().getBoolean("is_first_register");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        instance = this;
        /**
         * 首次进入弹出用户协议框
         */
        if (!SPUtils.getBoolean(this, "IS_SHOW_AGREEMENT_DIALOG", false)) {
            showUserAgreementDialog();
        } else {
            showUpdateDialog();
        }
        // The error view and the first status request are set up before the home page starts
        // loading.
        setServeView();
        registReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initWebviewSetting(rlParent, webView, flDefault);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100% the badge is refreshed, and the inherited isError flag decides whether
                // the default overlay stays visible.
                if (newProgress == 100) {
                    msgNum();

                    if (!isError) {
                        flDefault.setVisibility(View.GONE);
                    } else {
                        flDefault.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The auth token is appended as the last path segment of the home page URL; the same URL
        // is rebuilt on every reload below.
        webView.loadUrl("http://h5.app.example:200/home/" + UserUtils.loadUserFromSp().getAuth_token());
        // Pages call native code through the object exposed under the name JsToAndroid.
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");

        if (is_first_register) {
            Bundle bundle = new Bundle();
            bundle.putInt("LOGIN_SUCCESS_TYPE", 4);
            // Opens RegisterSuccessNewActivity with LOGIN_SUCCESS_TYPE set to 4.
            UIUtils.startActivity(MainActivity.this, RegisterSuccessNewActivity.class, false, bundle);
        }
        return mLoadedView;
    }

    /**
     * 服务器异常页面
     */
    private void setServeView() {
        // Fill-parent params, shared by the error view and the loading view inside fl_serve_error.
        flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        serveError = ViewUtils.getDefaultView("SERVER");
        getServeState();
        serveError.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadingView is detached from whatever parent holds it before being added,
                // because addView throws IllegalStateException for a view that already has a
                // parent.
                fl_serve_error.removeView(loadingView);
                ViewUtils.removeSelfFromParent(loadingView);
                fl_serve_error.addView(loadingView, flLayout);
                getServeState();
            }
        });
    }

    /**
     * 获取服务器状态
     */
    private void getServeState() {
        // On success the page is reloaded only if an error was seen earlier; the first check at
        // start leaves the page loading as it is.
        TaskMgr.doGet(this, PageViewURL.SERVE_STATE, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (isFirstError) {
                    fl_serve_error.setVisibility(View.GONE);
                    webView.loadUrl("http://h5.app.example:200/home/" + UserUtils.loadUserFromSp().getAuth_token());
                }

            }

            @Override
            public void onServerError() {
                super.onServerError();
                // Marks the error, takes away the loading view, and replaces the container's
                // contents with the retry view.
                isFirstError = true;
                ViewUtils.removeSelfFromParent(loadingView);
                fl_serve_error.setVisibility(View.VISIBLE);
                fl_serve_error.removeAllViews();
                fl_serve_error.addView(serveError, flLayout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While UserUtils.isAny() returns false, each resume asks the page to refresh its mission
        // count and pushes the unread badge again.
        if (!UserUtils.isAny()) {
            webView.loadUrl("javascript:RefreshMyMissionNum()");
            msgNum();
        }
    }

    /**
     * 首页小红点显示
     */
    private void msgNum() {
        // Unread total is read from the local message database for the stored user's id and passed
        // to the page as a quoted string.
        final int hasNewMsgSum = MessageDBHelper.getInstance(this).hasNoReadMsgSum(UserUtils.loadUserFromSp().getId());

        // post queues the JavaScript call on the view's UI thread, so msgNum can be called from
        // the receiver or a WebView callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:HandelAccountNewsCount(\"" + hasNewMsgSum + "\")");
            }
        });
    }

    /**
     * 自动升级功能
     */
    private void showUpdateDialog() {
        try {
            // Each missing permission triggers a request for the whole PERMISSIONS_STORAGE set, so
            // when both are missing two requests are made.
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permession_read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // 没有写的权限，去申请写的权限，会弹出对话框
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, BottleConstant.PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
            if (permession_read != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, BottleConstant.PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Failures are only printed, so the update check below still starts.
            e.printStackTrace();
        }
        // The update task starts without waiting for the permission result, and its listener
        // ignores the outcome.
        UIRefreshHelper.startTask(this, new UpdateDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isBefore, boolean hasNewVersion) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 gives count 1, a toast and a reset at t=2s; a second press at
        // t=1.5s reaches 2 and kills the process, while a press at t=3s starts over at 1.
        count++;
        if (count < 2) {
            UIUtils.showToastSafe(UIUtils.getString(R.string.key_stop));
            handler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            handler.removeMessages(MSG_EXIT);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the local receiver added in initView.
        unRegistReceiver();
    }

    @Override
    public void onNetError() {
        super.onNetError();
        // Both error callbacks reload the home page with the token stored at that moment.
        webView.loadUrl("http://h5.app.example:200/home/" + UserUtils.loadUserFromSp().getAuth_token());
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/home/" + UserUtils.loadUserFromSp().getAuth_token());
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Request code 10086 is what onActivityResult checks to restart the update task.
        startActivityForResult(intent, 10086);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the settings request restarts the update check; other codes and
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            UIRefreshHelper.startTask(this, new UpdateDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isBefore, boolean hasNewVersion) {
                }
            });
        }
    }

    /**
     * 用户协议
     */
    private void showUserAgreementDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.show_user_agreement_dialog, null);
        mMaterialDialog = new MaterialDialog(this).setContentView(inflate);
        TextView tv_agree_content = (TextView) inflate.findViewById(R.id.tv_agree_content);
        Button tv_agree_btn = (Button) inflate.findViewById(R.id.tv_agree_btn);


        // Two clickable spans cover character ranges 14 to 20 and 24 to 30 of the agreement text;
        // if the string resource changes, these offsets must change too, and setSpan throws
        // IndexOutOfBoundsException past its length.
        SpannableStringBuilder spanText = new SpannableStringBuilder(getText(R.string.agreement_content_first));
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        tv_agree_content.setMovementMethod(LinkMovementMethod.getInstance());
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The first link opens UserAgreementActivity with isUserAgreement false, and the
                // second with true.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserAgreement", false);
                UIUtils.startActivity(MainActivity.this, UserAgreementActivity.class, false, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Both links are drawn blue without an underline.
                ds.setColor(UIUtils.getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserAgreement", true);
                UIUtils.startActivity(MainActivity.this, UserAgreementActivity.class, false, bundle);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(UIUtils.getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_agree_content.setText(spanText);

        tv_agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved first, so the dialog is not shown on later launches; then the
                // update check starts and the dialog closes.
                SPUtils.saveBoolean(getApplicationContext(), "IS_SHOW_AGREEMENT_DIALOG", true);
                showUpdateDialog();
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is counted, so one press is not counted twice through its down
                // and up events; the reset uses MSG_EXIT_TEMP, separate from the activity's count.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    countTemp++;
                    if (countTemp < 2) {
                        UIUtils.showToastSafe(UIUtils.getString(R.string.key_stop));
                        handler.sendEmptyMessageDelayed(MSG_EXIT_TEMP, 2000);
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        handler.removeMessages(MSG_EXIT_TEMP);
                    }
                }
                // Returns false so the key event is not consumed here.
                return false;
            }
        });
        // Touching outside cannot close the dialog.
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.show();
    }
}

/*
 * Shows an H5 page listing the user's social account bindings in a WebView and runs Weibo or
 * WeChat authorization for it through UMeng. The authorizationBind and changeAuthorizationBind
 * overrides store the chosen channel, run OAuth, fetch the profile from the provider's API and
 * pass it to startBindVestTask. That task posts it to the server, then reloads the page and opens
 * FirstThirdBindInfoActivity with the stored channelId and channelNa. Every way out (back key,
 * back button, confirm) except first-registration back presses calls requestChannelVest, which
 * finishes only when at least one binding is changeable. In first-registration mode the header
 * shows step one of three, and leaving takes two back presses within two seconds.
 */
package com.fenretix.spider.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.bean.ChannelListBean;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.RestClient;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接h5的页面的关联社交账号页面
 */

public class BindSocialAccountActivity extends WebviewBaseActivity implements View.OnClickListener{
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    @BindView(R.id.rl_certificaion)
    RelativeLayout rlParent;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.fl_default)
    FrameLayout flDefault;

    @BindView(R.id.iv_tab_line)
    ImageView ivTabLine;

    @BindView(R.id.tv_title_num)
    TextView tvTitleNum;

    @BindView(R.id.rl_right_text)
    RelativeLayout rlRightText;

    @BindView(R.id.tv_right_text)
    TextView tvRightText;

    @BindView(R.id.ll_webview)
    LinearLayout ll_webview;

    /**
     * Read from the "is_first_register" extra in getBundle. It switches the header, the confirm
     * button and how the back key behaves.
     */
    private boolean isFirstRegister = false; //是否首次注册

    /**
     * Bindings whose is_binding_vest and is_change are both true. It is refilled on each
     * requestChannelVest response, and a non-empty list is what lets the page close.
     */
    private List<ChannelListBean.ItemsBean> tempData = new ArrayList<>();

    /**
     * Bindings that are bound but not changeable. They only matter when tempData is empty, and
     * then they trigger the please-commit dialog instead of the toast.
     */
    private List<ChannelListBean.ItemsBean> tempBind = new ArrayList<>();

    /**
     * Null after authorizationBind(String) and changeAuthorizationBind. After a successful bind it
     * is sent as the "id" extra to FirstThirdBindInfoActivity.
     */
    private String channelId;  //授权绑定时传入的渠道id
    private String channelNa;  //授权绑定时传入的渠道名称

    /**
     * Counts back presses in first-registration mode. The handler resets it to 0 two seconds after
     * the first press, so the second press must come inside that window.
     */
    private int count = 0;  //计数器，退出用
    /**
     * Value 0 matches the single case handled in handler.handleMessage.
     */
    private int MSG_EXIT = 0;
    /**
     * Created during field initialisation, so it uses the Looper of the thread building the
     * activity. Its only job is to clear count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    count = 0;
                    break;
            }
        }
    };

    @Override
    protected void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // onReceive checks the same action string. Any local broadcast carrying it reloads the
        // page.
        intentFilter.addAction("REFRESH_BIND_DATA");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void unRegistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("REFRESH_BIND_DATA".equals(action)){
                // 刷新页面
                webView.reload();
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_bind_social_webview;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // With no extras, isFirstRegister stays false and the page runs in normal mode.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle!=null){
            isFirstRegister = bundle.getBoolean("is_first_register");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        // The receiver registered here is removed in onDestroy.
        registReceiver();
        initListener();
        // Sets the header for the mode before any page loads. onReceivedTitle applies the same
        // settings again on each title.
        if (isFirstRegister){
            tvTitle.setText(R.string.perfect_info);
            tvTitleNum.setText(R.string.one_and_three);
            rlLeftBack.setVisibility(View.GONE);
            ivTabLine.setVisibility(View.VISIBLE);
        }
        else{
            rlLeftBack.setVisibility(View.VISIBLE);
            ivTabLine.setVisibility(View.GONE);
            ivLeft.setImageResource(R.drawable.back_btn_black);
            tvTitle.setText(UIUtils.getString(R.string.connection_social_account));
        }

        initWebviewSetting(rlParent,webView, flDefault);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress the fallback layer flDefault is shown or hidden according to
                // the inherited isError flag.
                if(newProgress==100){
                    if (!isError){
                        flDefault.setVisibility(View.GONE);
                    }
                    else {
                        flDefault.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // In first-registration mode it also shows the confirm button and adds 50dp of
                // bottom padding to the web container.
                if (isFirstRegister){
                    tvTitle.setText(R.string.perfect_info);
                    tvTitleNum.setText(R.string.one_and_three);
                    rlLeftBack.setVisibility(View.GONE);
                    ivTabLine.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    ll_webview.setPadding(0, 0, 0, UIUtils.dip2px(50));
                }
                else{
                    rlLeftBack.setVisibility(View.VISIBLE);
                    ivTabLine.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.GONE);
                    // When the WebView reports its not-found page title, the fixed string resource
                    // is kept as the header.
                    if (view.getTitle().equals("找不到网页")){
                        tvTitle.setText(UIUtils.getString(R.string.connection_social_account));
                    }
                    else {
                        // A title that appears inside the current URL is ignored. For example, a
                        // title equal to the URL's last path segment leaves the previous header in
                        // place.
                        if (!webView.getUrl().contains(title)){
                            tvTitle.setText(title);
                        }
                    }

                }
            }
        });

        // The page URL ends with the stored user's auth token as a path segment. onh5Error and
        // onNetError load the same URL to retry.
        webView.loadUrl("http://h5.app.example:200/ThirdBindListNew/"+UserUtils.loadUserFromSp().getAuth_token());
        // Exposes the JavaScriptInterface to page scripts under the name "JsToAndroid".
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "JsToAndroid");
        return mLoadedView;
    }

    @Override
    public void onh5Error() {
        super.onh5Error();
        webView.loadUrl("http://h5.app.example:200/ThirdBindListNew/"+UserUtils.loadUserFromSp().getAuth_token());
    }

    @Override
    public void onNetError() {
        super.onNetError();
        webView.loadUrl("http://h5.app.example:200/ThirdBindListNew/"+UserUtils.loadUserFromSp().getAuth_token());
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0s makes count 1, shows the toast and schedules a reset at 2s. A
        // press at 1.5s makes count 2 and kills the process. A press at 3s instead finds count
        // reset and starts over at 1.
        if(isFirstRegister){
            count++;
            if (count < 2) {
                UIUtils.showToastSafe(UIUtils.getString(R.string.key_stop));
                handler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
            }
            else{
                android.os.Process.killProcess(android.os.Process.myPid());
                handler.removeMessages(MSG_EXIT);
                super.onBackPressed();
            }

        }
        else{
            // In normal mode the web history is used first; only when it is exhausted does the
            // server check decide whether to close.
            if (webView.canGoBack()){
                webView.goBack();
            }
            else {
                // 调用接口判断是否能退出绑定
                requestChannelVest();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Confirm skips the web history and goes straight to the server check.
            case R.id.btn_confirm:
                requestChannelVest();
                break;
            case R.id.rl_left_back:
                if (webView.canGoBack()){
                    webView.goBack();
                }
                else {
                    requestChannelVest();
                }

            break;

        }
    }

    // 获取绑定数据
    private void requestChannelVest(){
        // The request carries the stored auth token and the app's version name.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        parameters.put("current_version", PackageUtils.getVersionName());
        RxFactory.httpApi()
                .getChannelList(parameters)
                .compose(new DefaultTransformer<Result<ChannelListBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<ChannelListBean.ItemsBean>>(this) {
                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                    }
                    @Override
                    public void onNext(Result<ChannelListBean.ItemsBean> itemsBeanResult) {
                        // A null result is ignored, and the page stays open.
                        if (itemsBeanResult!=null){
                            String message = itemsBeanResult.getMessage();
                            // Continues when the message is null or non-empty. An empty-string
                            // message skips all processing.
                            if (message==null||!StringUtils.isEmpty(message)) {
                                tempBind.clear();
                                tempData.clear();
                                // Round-trips the items through JSON to get a typed ItemsBean
                                // list.
                                String itemStr = JSONUtils.toJson(itemsBeanResult.getItems());
                                List<ChannelListBean.ItemsBean> items = JSONUtils.getObjectList(itemStr, ChannelListBean.ItemsBean.class);
                                // Items with is_binding_vest false end up in neither list.
                                for (int i = 0; i < items.size(); i++){
                                    ChannelListBean.ItemsBean temp = items.get(i);
                                    if (temp.is_binding_vest&&temp.is_change){
                                        tempData.add(temp);
                                    }
                                    else if (temp.is_binding_vest&&!temp.is_change){
                                        tempBind.add(temp);
                                    }
                                }

                                try {
                                    // Checks run in order: any changeable binding closes the page;
                                    // otherwise a bound-only one shows a dialog; otherwise a toast
                                    // asks for at least one binding. Example: items
                                    // [bound+changeable, bound only] give tempData size 1, so the
                                    // page finishes.
                                    if (tempData.size()!=0){
                                        if (isFirstRegister){
                                            // Sets has_channel_data to true on the stored user
                                            // JSON (starting from "{}" when none is stored) and
                                            // saves it back. It then opens
                                            // PerfectInfoThreeActivity with personal=complete
                                            // before finishing.
                                            String userJson = SPUtils.getString("com.fenretix.userutils.user", "{}");
                                            JSONObject jsonObject = new JSONObject(userJson);
                                            jsonObject.put("has_channel_data", true);
                                            UserUtils.saveUserToSp(jsonObject.toString());
                                            Bundle certBundle = new Bundle();
                                            certBundle.putString("personal","complete");
                                            UIUtils.startActivity(BindSocialAccountActivity.this, PerfectInfoThreeActivity.class,false,certBundle);
                                        }
                                        BindSocialAccountActivity.this.finish();
                                    }
                                    else if (tempBind.size()!=0){
                                        // Both dialog callbacks are empty, so the dialog only
                                        // informs and the page stays open.
                                        DialogUtils.showMdDialog(BindSocialAccountActivity.this,null,UIUtils.getString(R.string.please_commit_data),"",UIUtils.getString(R.string.i_know), new DialogUtils.OnClickConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                    }
                                    else {
                                        UIUtils.showToastSafe(R.string.please_least_bind_one);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });


    }

    /**
     * Any channel name other than the Weibo string goes down the WeChat path. Each path first
     * checks by package name that the client app is installed.
     */
    @Override
    public void authorizationBind(String channelName) {
        super.authorizationBind(channelName);
        channelId = null;
        channelNa = channelName;
        if (channelName.equals("微博")) {
            if (!ViewUtils.isAvailable(this, "com.sina.weibo")) {
                UIUtils.showToastSafe(R.string.weibo_uninstall);
            } else {
                // An empty vestId tells startBindVestTask to create a new binding.
                authorization(SHARE_MEDIA.SINA,"");
            }
        } else {
            if (!ViewUtils.isAvailable(this, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
            } else {
                authorization(SHARE_MEDIA.WEIXIN,"");
            }
        }
    }

    @Override
    public void authorizationBind(String id,String channelName) {
        // Same flow as the one-argument variant, but it keeps the id so it reaches
        // FirstThirdBindInfoActivity.
        super.authorizationBind(id,channelName);
        channelId = id;
        channelNa = channelName;
        if (channelName.equals("微博")) {
            if (!ViewUtils.isAvailable(this, "com.sina.weibo")) {
                UIUtils.showToastSafe(R.string.weibo_uninstall);
            } else {
                authorization(SHARE_MEDIA.SINA,"");
            }
        } else {
            if (!ViewUtils.isAvailable(this, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
            } else {
                authorization(SHARE_MEDIA.WEIXIN,"");
            }
        }
    }

    @Override
    public void changeAuthorizationBind(String vsetId,String channelName) {
        // Passes vestId through so startBindVestTask uses the update endpoint; an empty vestId
        // would fall back to a new binding.
        super.changeAuthorizationBind(vsetId,channelName);
        channelId = null;
        channelNa = channelName;
        if (channelName.equals("微博")) {
            if (!ViewUtils.isAvailable(this, "com.sina.weibo")) {
                UIUtils.showToastSafe(R.string.weibo_uninstall);
            } else {
                authorization(SHARE_MEDIA.SINA,vsetId);
            }
        } else {
            if (!ViewUtils.isAvailable(this, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
            } else {
                authorization(SHARE_MEDIA.WEIXIN,vsetId);
            }
        }
    }


    //清除旧的授权后重新进行第三方授权
    private void authorization(SHARE_MEDIA type,String vestId) {
        // Deleting the stored authorization first makes doOauthVerify ask the platform again
        // instead of reusing an earlier grant.
        UMShareAPI.get(this).deleteOauth(this, type, null);
        UMShareAPI.get(this).doOauthVerify(this, type, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // Routes to the matching profile lookup and carries vestId through unchanged.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)){
                    // 调用微信的用户信息接口
                    requestWeixinInfo(map,vestId);
                }
                else if (share_media.equals(SHARE_MEDIA.SINA)){
                    // 调用微博接口
                    requestWeiboInfo(map,vestId);
                    // Saves the Weibo uid under "SINAUSERUID" once the profile request has been
                    // started.
                    SPUtils.saveString("SINAUSERUID", map.get("uid"));
                }

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                UIUtils.showToastSafe(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                UIUtils.showToastSafe("授权取消");
            }
        });
    }

    private void requestWeixinInfo(final Map<String, String> map,final String vestId) {

        RequestParams parameters = new RequestParams();
        // The WeChat userinfo call needs the access_token and openid returned by the
        // authorization.
        parameters.put("access_token", map.get("access_token"));
        parameters.put("openid", map.get("openid"));
        RestClient.getInstance(this).doPostRq(this, "https://api.weixin.qq.com/sns/userinfo", parameters, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    // If any field is missing, getString throws, the loading view is removed and
                    // no bind request is sent.
                    startBindVestTask(jo.getString("nickname"), getResources().getString(R.string.weixin), jo.getString("headimgurl"), jo.getString("openid"),vestId);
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

    private void requestWeiboInfo(final Map<String, String> map,final String vestId) {
        RequestParams parameters = new RequestParams();
        // The authorization map may use either "access_token" or "accessToken"; the first is
        // preferred when present.
        if (map.get("access_token")!=null){
            parameters.put("access_token", map.get("access_token"));
        }
        else {
            parameters.put("access_token", map.get("accessToken"));
        }
        parameters.put("uid", map.get("uid"));
        RestClient.getInstance(this).doGetRq(this, "https://api.weibo.com/2/users/show.json", parameters, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                try {
                    // open_id comes from the uid in the authorization map, not from the profile
                    // response.
                    startBindVestTask(jo.getString("name"), getResources().getString(R.string.weibo), jo.getString("avatar_hd"), map.get("uid"), vestId);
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

    private void startBindVestTask(final String nickname, final String channel, final String avatar_url, String open_id, String vestId) {
        final RequestParams parameters = new RequestParams();
        PageViewURL pageViewURL;
        // 如果vestId 传的是空字符串，走的是绑定，否则是改绑
        if (vestId.equals("")){
            pageViewURL = PageViewURL.MANAGE_VEST;
            parameters.put("nick_name", nickname);
            parameters.put("avatar_url", avatar_url);
            parameters.put("open_id", open_id);
            parameters.put("channel", channel);
        }
        else {
            pageViewURL = PageViewURL.UPDATE_CHANNEL_VESTS;
            parameters.put("id", vestId);
            parameters.put("nick_name", nickname);
            parameters.put("avatar_url", avatar_url);
            parameters.put("open_id", open_id);
        }
        TaskMgr.doPost(this, pageViewURL, parameters, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                ViewUtils.removeSelfFromParent(loadingView);
                // Server-side failures arrive as an "error" key in a success response; these show
                // a toast and leave the page unreloaded.
                if (jsonObject.has("error")) {
                    UIUtils.showToastSafe(jsonObject.optString("error"));
                } else {
                    // Success handling runs through the inherited postRunnable.
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToastSafe("绑定成功");
                            webView.reload();
                            Bundle bundle = new Bundle();
                            // channelId and channelNa are the values stored by the last authorize
                            // call, so a change-bind sends a null id.
                            bundle.putString("id",channelId);
                            bundle.putString("channel",channelNa);
                            UIUtils.startActivity(BindSocialAccountActivity.this,FirstThirdBindInfoActivity.class,false,bundle);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the authorization started in authorization()
        // can deliver its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registReceiver in initView.
        unRegistReceiver();
    }
}

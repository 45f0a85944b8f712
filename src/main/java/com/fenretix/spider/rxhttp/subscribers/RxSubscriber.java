/*
 * Base subscriber for network calls that checks connectivity, shows and hides a loading dialog,
 * and turns failures into toasts, with a logout on code 401. onStart runs before any events
 * arrive. Without a network it toasts, passes a NULL_NETWORD_ERROR ApiException to onError and
 * unsubscribes; otherwise it shows the dialog unless the constructor disabled it. onCompleted and
 * onError both stop the dialog, and subclasses supply only onNext.
 */
package com.fenretix.spider.rxhttp.subscribers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.person.PersonalActivity;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.http.exception.ErrorType;
import com.fenretix.spider.rxhttp.utils.DialogHelper;
import com.fenretix.spider.rxhttp.utils.NetworkUtil;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

/**
 * Observer，定制化的观察者模式，封装基础业务的处理,使用回调，处理结果前无需再做处理
 *
 */

public abstract class RxSubscriber<T> extends BaseSubscriber<T> {

    private static final String TAG = RxSubscriber.class.getSimpleName();

    /**
     * Used for the network check, the toasts, the dialog and starting the login screen.
     */
    private Context mContext;
    //实例化该对象时，选择是否显示对话框
    private boolean show = true;

    public RxSubscriber(Context context) {
        this.mContext = context;
    }

    public RxSubscriber(Context context, boolean showDialog) {
        this.mContext = context;
        this.show = showDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "当前无网络，请检查网络情况!", Toast.LENGTH_SHORT).show();
            // Routed through onError so the dialog and error handling stay in one place; its code
            // is 1004, not 401, so no logout follows.
            onError(new ApiException(new Throwable(), ErrorType.NULL_NETWORD_ERROR));
            // Unsubscribing here means no further events reach this subscriber.
            if (!isUnsubscribed()) {
                unsubscribe();
            }
        } else {
            //进入加载动画
            if (show) DialogHelper.showProgressDlg(mContext, "正在加载数据");
        }
    }

    @Override
    public  void onCompleted() {
        //隐藏动画对话框
        DialogHelper.stopProgressDlg();
    }

    @Override
    protected void onError(final ApiException ex) {
        //隐藏加载动画
        DialogHelper.stopProgressDlg();
        Log.e(TAG, "onError: " + ex.message + "code: " + ex.code);
        // These two messages, and a missing one (no network, toasted above), are only logged.
        if (ex.message != null && !"未知错误".equals(ex.message) && !"网络错误".equals(ex.message))
            Toast.makeText(mContext, ex.message, Toast.LENGTH_SHORT).show();
        // Only code 401 logs out through UserUtils, opens the login screen and closes the personal
        // page if one is open.
        if (ex.code == 401) {
            //token 失效，跳转登录页面
            UserUtils.logout(mContext);
            UIUtils.startActivity(mContext, LoginActivity.class, false, null);
            if (PersonalActivity.personInstance != null)
                PersonalActivity.personInstance.finish();
        }
    }

    @Override
    public  abstract void onNext(T t);


}

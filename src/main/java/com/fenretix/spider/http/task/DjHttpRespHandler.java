/*
 * Response handler built on the base async handler. It logs lifecycle events, shows a toast for
 * network errors and records a static flag for them, and on status 401 or 995 logs the user out. A
 * successful body is parsed in one of two ways: into a JSONObject, or, in list mode, into a list
 * of models using the PageViewURL set on it. Subclasses get results by overriding the typed
 * onSuccess overloads, and any parsing exception is routed to onFailure(Throwable). TaskMgr sets
 * the PageViewURL before sending, which list parsing depends on.
 */
package com.fenretix.spider.http.task;

import android.content.Context;
import android.os.Bundle;

import com.fenretix.spider.R;
import com.fenretix.spider.application.base.BaseBrickModel;
import com.fenretix.spider.constant.CDLog;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.EightAsyncHttpResponseHandler;
import com.fenretix.spider.http.JSONParser;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class DjHttpRespHandler extends EightAsyncHttpResponseHandler {

    private static final String TAG = "DjHttpRespHandler";
    //标记是否发生过网络错误
    public static boolean onNetworkError = false;
    /**
     * Fixed at construction, and decides which parser onSuccess(String) uses.
     */
    private boolean isList = false;//是否为列表请求
    private PageViewURL pvu;
    /**
     * Starts true; only the three-argument onNetworkError changes it, and the new value then
     * applies to later two-argument calls.
     */
    private boolean isShowToast = true;

    public DjHttpRespHandler(boolean isList) {
        this.isList = isList;
    }


    public void setPageViewURL(PageViewURL pvu) {
        this.pvu = pvu;
    }


    /**
     * Calls the base handler directly, not this class's two-argument override, so on this path no
     * toast is shown and the static flag is not set.
     */
    public void onNetworkError(Context context, ErrorType et, boolean isToast) {
        this.isShowToast = isToast;
        super.onNetworkError(context, et);
    }


    @Override
    public void onNetworkError(Context context, ErrorType et) {
        super.onNetworkError(context, et);
        if (isShowToast) {
            UIUtils.showToastSafe(R.string.net_error);
        }
        // Static, so all handler instances share it, and nothing in this class resets it to false.
        onNetworkError = true;
    }

    @Override
    public String makeKey() {
        // For example, group "task" and task id "list" give the key "task-list".
        return getGroup() + "-" + getTaskId();
    }

    @Override
    public void onFailureResult(byte[] body) {
        super.onFailureResult(body);
    }

    @Override
    public void onFailure(Throwable err) {
        super.onFailure(err);
        if (err instanceof ConnectTimeoutException) {

        }
        CDLog.debug(TAG, "enter onFailure");
    }

    @Override
    public void onSuccess(String content) {

        CDLog.debug(TAG, "enter success str::" + content);
        super.onSuccess(content);
        if (!isList) {
            try {
                // Single-object mode: the decoded JSONObject goes to the onSuccess(JSONObject)
                // overload. An exception thrown by decoding or by that overload is passed to
                // onFailure(Throwable).
                onSuccess(JSONParser.decodeResp(content, getContext()));
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(e);
            }
        } else {
            try {
                // List mode parses against the stored pvu, so setPageViewURL must already have
                // been called.
                onSuccess(JSONParser.parseResult(pvu, content));
            } catch (Exception e) {
                e.printStackTrace();

                CDLog.e(e.toString());

                onFailure(e);
            }
        }

    }

    @Override
    public void onGetSuccess(int statusCode) {
        super.onGetSuccess(statusCode);
        // For 401 or 995 the session is cleared first. The login screen opens only when
        // UserUtils.isAny() holds, and it receives an empty Bundle.
        if (statusCode == 401 || statusCode == 995) {

            UserUtils.logout(context);

            Bundle b = new Bundle();
            if (UserUtils.isAny()) {
                UIUtils.startActivity(context, LoginActivity.class, false, b);
            }
        }
    }

    /**
     * Empty by default; subclasses override whichever overload matches their isList mode.
     */
    public void onSuccess(JSONObject result) {

    }

    public void onSuccess(List<? extends BaseBrickModel> result) {
        CDLog.debug(TAG, "enter success List<BaseBrickModel>");
    }

    @Override
    public void onPrepare() {
        CDLog.debug(TAG, "enter onPrepare");
        super.onPrepare();
    }

    @Override
    public void onCompleted() {
        CDLog.debug(TAG, "enter onCompleted");
        super.onCompleted();
    }

}

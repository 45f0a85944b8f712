/*
 * Adapts the async HTTP library's byte-level callbacks into simpler hooks that subclasses
 * override: onPrepare at start, onSuccess with the body as text, onFailure with the exception,
 * onFailureResult with the error body, onGetSuccess with the status, and onCompleted at the end.
 * The library callbacks are final, so this order holds for every subclass. Error toasts appear
 * only when hasToast is set and a context has been supplied, which RestClient does through
 * setAppContext before sending.
 */
package com.fenretix.spider.http;

import android.content.Context;
import android.widget.Toast;

import com.fenretix.spider.R;
import com.fenretix.spider.constant.CDLog;
import com.fenretix.spider.enmu.ErrorType;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * @className: EightAsyncHttpResponseHandler
 * @classDescription: 返回接口回调处理
 */
public class EightAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	public void onSuccess(String content) {
		CDLog.debug(content);
	}

	public void onFailure(Throwable ex) {
		if (ex != null) {
			CDLog.d("ex", ex);
		} else {
			CDLog.debug("onFailure ex is null");
		}
		// Needs context to be non-null; only the first matching exception type shows a toast, and
		// nothing is shown when none matches and the message is null.
		if (ex != null && hasToast) {
			if (ex instanceof SocketTimeoutException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_TIMEOUT_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof UnknownHostException) {
				Toast.makeText(context, ErrorType.HTTP_UNKNOW_HOST.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof SocketException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof SSLException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_SSL_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof EOFException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_EOF_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof EOFException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_SSL_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if(ex.getMessage() != null){
				Toast.makeText(context, ex.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onFailureResult(byte[] responseBody) {
		
	}

	/**
	 * Called instead of any library callback when no request was sent, so it calls onCompleted
	 * itself.
	 */
	public void onNetworkError(Context context, ErrorType error) {
		if (hasToast) {
			Toast.makeText(context, error.getMsg(), Toast.LENGTH_SHORT).show();
		}
		onCompleted();
	}
	
	/**
	 * Shows its toast even when hasToast is false, and sets the static flag that all handlers
	 * share; nothing here clears it.
	 */
	public void onServerError() {
		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
		mIsService = true ;
	}

	@Override
	public void onCancel() {
		super.onCancel();
		onCompleted();
	}

	public void onCompleted() {

	}

	public void onPrepare() {

	}
	
	public void onGetSuccess(int statusCode) {
		
	}
	
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (error != null) {
			if (headers != null && headers.length != 0) {
				CDLog.e(headers[0].getName()+"\n"+headers[0].getValue());
			}
			CDLog.e(error.getLocalizedMessage());
			CDLog.e(error.getMessage());
		}
		// Statuses 502 and 888 skip onFailure and the other failure hooks. onFinish also calls
		// onCompleted, so after a failure onCompleted runs twice and overrides must tolerate that.
		if (statusCode == 502 || statusCode == 888) {
			onServerError();
		} else {
			onFailure(error);
			//输出返给后台返回的错误信息
			onFailureResult(responseBody);
			onGetSuccess(statusCode);
		}
		onCompleted();
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		onCompleted();
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		onPrepare();
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte [] bytes) {
		// a reply without a body (such as 204) comes with no bytes
		String content = bytes == null ? "" : new String(bytes);
		onSuccess(content);
		onGetSuccess(statusCode);
	}
	
	private String group;
	private String taskId;
	
	private TaskType taskType;
	private boolean hasToast = false;
	public static boolean mIsService = false;
	
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	public EightAsyncHttpResponseHandler(){
		
	}
	
	public EightAsyncHttpResponseHandler(String taskId){
		this("default",taskId);
	}
	
	public EightAsyncHttpResponseHandler(String group, String taskId){
		this.taskId = taskId;
		this.group = group;
		taskType = new TaskType(1, group, taskId);
	}
	
	public EightAsyncHttpResponseHandler(String group, String taskId, boolean hasToast){
		this(group,taskId);
		this.hasToast = hasToast;
	}
	

	public String getTaskId() {
		return taskId;
	}
	
	public void setTaskId(String taskId){
		this.taskId = taskId;
	}
	
	/**
	 * Returning null means RestClient registers the client under the null key, where each new
	 * request replaces the last. cancelTask then does nothing, because TaskFactory ignores a null
	 * key, so subclasses must return a distinct key to make cancelling work.
	 */
	public String makeKey(){
		return null;
	}
	
	public TaskType getTaskType() {
		return taskType;
	}
	
	public Context context;
	public void setAppContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	public boolean isHasToast() {
		return hasToast;
	}

	public void cancelTask(){
		if(taskType != null)
			TaskFactory.getInstance().cancelTask(makeKey());
	}
	
	private long mServerErrorTime;
}

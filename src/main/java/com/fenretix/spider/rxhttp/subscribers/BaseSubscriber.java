package com.fenretix.spider.rxhttp.subscribers;

import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.http.exception.ErrorType;
import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Turns every failure into an ApiException with a code and a message: an HTTP error keeps its
 * status as the code (so a 401 is seen as such), the rest get an ErrorType code.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        ApiException ex;
        if (e instanceof ApiException) {
            ex = (ApiException) e;
        } else if (e instanceof HttpException) {
            ex = new ApiException(e, ((HttpException) e).code());
            ex.message = "网络错误";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new ApiException(e, ErrorType.PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof ConnectException || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException) {
            ex = new ApiException(e, ErrorType.NETWORD_ERROR);
            ex.message = "网络错误";
        } else {
            ex = new ApiException(e, ErrorType.UNKNOWN);
            ex.message = "未知错误";
        }
        onError(ex);
    }

    protected abstract void onError(ApiException ex);
}

/*
 * Sends HTTP requests through a fresh AsyncHttpClient per call, and the four public methods differ
 * only in the method code they pass to doHttpRq. Before sending, the handler receives the context
 * for its toasts and the client is registered in TaskFactory under the handler's key, so
 * TaskFactory.cancelTask can abort it later. With no network, no client is made and the handler's
 * onNetworkError gets HTTP_NETWORK_MISS.
 */
package com.fenretix.spider.http;

import android.content.Context;

import com.fenretix.spider.enmu.ErrorType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * @className: RestClient
 * @classDescription: 请求API方法类
 */
public class RestClient {

    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;
    public static final int HTTP_PUT = 3;
    public static final int HTTP_DELETE = 4;

    private final static int TIMEOUNT = 20 * 1000;

    private Context context = null;

    /**
     * A single shared instance; getInstance overwrites its context each time, but doHttpRq uses
     * the context passed to it.
     */
    private static RestClient instance = new RestClient();

    public static RestClient getInstance(Context context) {
        instance.context = context;
        return instance;
    }


    public static boolean prepareCheck(Context context) {
        return ResUtils.isNetworkAvailable(context);
    }

    /** http request postMethod */
    public void doPostRq(Context context, String url, RequestParams params,
                         EightAsyncHttpResponseHandler responseHandler) {
        doHttpRq(context, url, params, responseHandler, HTTP_POST);
    }

    /** http request getMethod */
    public void doGetRq(Context context, String url, RequestParams params,
                        EightAsyncHttpResponseHandler responseHandler) {
        doHttpRq(context, url, params, responseHandler, HTTP_GET);
    }

    /** http request putMethod */
    public void doPutRq(Context context, String url, RequestParams params,
                        EightAsyncHttpResponseHandler responseHandler) {
        doHttpRq(context, url, params, responseHandler, HTTP_PUT);
    }

    /** http request delMethod */
    public void doDeleteRq(Context context, String url, RequestParams params,
                           EightAsyncHttpResponseHandler responseHandler) {
        doHttpRq(context, url, params, responseHandler, HTTP_DELETE);
    }

    /**
     * Sends the request with the given method type, or reports a network error
     * when no network is available.
     *
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     * @param reqType
     */
    private void doHttpRq(final Context context, String url,
                          RequestParams params,
                          final EightAsyncHttpResponseHandler responseHandler, int reqType) {

        boolean isNetAvailable = prepareCheck(context);
        if (isNetAvailable) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setEnableRedirects(true);
            // Up to 5 retries, with the 20000 ms TIMEOUNT passed as the library's timeout value.
            client.setMaxRetriesAndTimeout(5, TIMEOUNT);
            responseHandler.setAppContext(context);
            // Registering replaces any client already stored under the same key without cancelling
            // it.
            TaskFactory.getInstance().registerTask(
                    responseHandler.makeKey(), client);
            // A reqType other than the four constants still creates and registers a client but
            // sends nothing, and the handler gets no callback.
            if (reqType == HTTP_POST) {
                client.post(context, url, params, responseHandler);
            } else if (reqType == HTTP_GET) {
                client.get(context, url, params, responseHandler);
            } else if (reqType == HTTP_PUT) {
                client.put(context, url, params, responseHandler);
            } else if (reqType == HTTP_DELETE) {
                // Unlike the other three, the DELETE call is made without the context.
                client.delete(url, params, responseHandler);
            }
        } else {
            responseHandler.onNetworkError(context,
                    ErrorType.HTTP_NETWORK_MISS);
        }

    }

}

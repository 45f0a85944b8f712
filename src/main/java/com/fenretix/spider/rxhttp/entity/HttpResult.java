package com.fenretix.spider.rxhttp.entity;

/**
 * A Retrofit reply as the app reads it: the whole body parsed as T. RxFactory's converter builds
 * it, and DefaultTransformer unwraps it.
 */
public class HttpResult<T> {

    private T data;

    public HttpResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

/*
 * Carries a numeric error code, such as an ErrorType constant, along with the wrapped cause.
 */
package com.fenretix.spider.rxhttp.http.exception;

public class ApiException extends Exception {
    public int code;
    /**
     * The constructor does not set this; callers assign it, and RxSubscriber toasts it when it is
     * non-null.
     */
    public String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}

package com.fenretix.spider.http;

/**
 * A task failure handed to TaskResponse.onFailure: a code and its message, as in enmu.ErrorType.
 */
public class ErrorCode {

    public final int code;
    public final String msg;

    public ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

/*
 * Names the network failures the HTTP layer reports, each with a numeric code and a user-facing
 * message; handlers toast the message, and BackgroundService compares codes so that
 * HTTP_NETWORK_RETRY (1008) leaves a task's retry count unchanged.
 */
package com.fenretix.spider.enmu;

/**
 * @className: ErrorType
 * @classDescription: 网络请求错误码
 */

public enum ErrorType {
	
	HTTP_TIME_OUT(1000, "网络超时"),
	
	HTTP_NETWORK_MISS(1001, "网络未连接"),
	
	HTTP_UNKNOW_HOST(1002, "未知主机"),

	HTTP_SOCKET_EX(1004, "和服务器的连接出现异常"),

	HTTP_SOCKET_SSL_EX(1005, "和服务器的SSL连接出现异常"),

	HTTP_SOCKET_EOF_EX(1006, "和服务器的连接突然中断"),

	HTTP_SOCKET_TIMEOUT_EX(1007, "和服务器的连接出现超时"),

	HTTP_NETWORK_RETRY(1008, "需重试");
	
	private int code;
	private String msg;
	
	private ErrorType(int code, String msg){
		this.code = code;
		this.msg = msg;
	}
	
	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
	
}

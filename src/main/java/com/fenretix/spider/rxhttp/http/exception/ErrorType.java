/*
 * Error codes for ApiException: the failure kinds count up from UNKNOWN (1000 through 1004), kept
 * apart from SUCCESS, which is 0.
 */
package com.fenretix.spider.rxhttp.http.exception;

public  interface ErrorType {
     /**
      * 未知错误
      */
     int UNKNOWN = 1000;

     /**
      * 解析错误
      */
     int PARSE_ERROR = UNKNOWN + 1;

     /**
      * 网络错误
      */
     int NETWORD_ERROR = UNKNOWN + 2;

     /**
      * 协议出错
      */
     int HTTP_ERROR = UNKNOWN + 3;

     /**
      * 数据完成
      */
     int SUCCESS = 0;
     /**
      * 网络异常
      */
     int NULL_NETWORD_ERROR = UNKNOWN + 4;
}

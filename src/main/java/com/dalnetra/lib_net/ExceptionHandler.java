/*
 * Turns any throwable from a request into a ResponseThrowable with a numeric code and a
 * user-facing message; RequestObserver sends stream errors through handleException. Codes 1000 to
 * 1003 cover the unknown, parse, network and timeout cases, while HTTP errors keep their status
 * code.
 */
package com.dalnetra.lib_net;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * 把请求中的异常转成带错误码和提示的 ResponseThrowable
 */
public class ExceptionHandler {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1003;

    public static ResponseThrowable handleException(Throwable e) {
        // An already-converted error passes through unchanged, so handling it twice keeps the
        // first code and message.
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        ResponseThrowable ex;
        if (e instanceof HttpException) {
            // An HTTP 404 gives code 404, so HTTP status codes and the 1000-range constants share
            // one code space.
            ex = new ResponseThrowable(e, ((HttpException) e).code());
            ex.setMessage("网络错误");
        } else if (e instanceof JSONException) {
            ex = new ResponseThrowable(e, PARSE_ERROR);
            ex.setMessage("解析错误");
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponseThrowable(e, TIMEOUT_ERROR);
            ex.setMessage("连接超时");
        } else if (e instanceof IOException) {
            ex = new ResponseThrowable(e, NETWORK_ERROR);
            ex.setMessage("网络连接失败");
        } else {
            ex = new ResponseThrowable(e, UNKNOWN);
            ex.setMessage("未知错误");
        }
        return ex;
    }

    public static class ResponseThrowable extends Exception {
        private final int code;
        /**
         * Set separately after construction; getMessage returns null until setMessage is called
         * and ignores the message of the wrapped cause.
         */
        private String message;

        public ResponseThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}

/*
 * Public-field holder for one request's outcome: a typed value, a success flag, a code and
 * message, and both the raw throwable and its ResponseThrowable form.
 */
package com.dalnetra.lib_base.http;

import com.dalnetra.lib_net.ExceptionHandler;

/**
 * 一次请求的结果
 */
public class ObservableResult<T> {
    public T value;
    public boolean success;
    public int code;
    public String errMsg;
    public Throwable throwable;
    public ExceptionHandler.ResponseThrowable responseThrowable;

    public boolean isSuccess() {
        return success;
    }

    public T getValue() {
        return value;
    }
}

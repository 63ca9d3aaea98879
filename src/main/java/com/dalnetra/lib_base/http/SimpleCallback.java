/*
 * Gives both Callback methods empty bodies, so a subclass overrides only the one it needs.
 */
package com.dalnetra.lib_base.http;

import com.dalnetra.lib_net.ExceptionHandler;

/**
 * 请求回调的空实现，按需重写
 */
public abstract class SimpleCallback<T> implements ObservableCall.Callback<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(ExceptionHandler.ResponseThrowable throwable) {
    }
}

/*
 * Wraps a delegate adapter so that each adapted Retrofit call becomes a ModulesObservableCall
 * named after its request.
 */
package com.dalnetra.module_base.net;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;

public class RxJava2CallAdapterWrapper implements CallAdapter {

    private CallAdapter<?, ?> delegate;


    public RxJava2CallAdapterWrapper(CallAdapter<?, ?> delegate) {
        this.delegate = delegate;
    }


    @Override
    public Type responseType() {
        return delegate.responseType();
    }


    @Override
    public Object adapt(Call call) {
        Request request = call.request();
        //链接地址 作用:唯一标识
        String url = String.valueOf(request.url());
        // The name is the HTTP method followed directly by the full URL with no separator. Two
        // calls with the same method and URL, query string included, therefore share a name.
        String key = request.method() + url;
        return wrap(((Observable<?>) delegate.adapt(call)), key);
    }


    private Object wrap(Observable<?> observable, String name) {
        return new ModulesObservableCall<>(observable, name);
    }

}

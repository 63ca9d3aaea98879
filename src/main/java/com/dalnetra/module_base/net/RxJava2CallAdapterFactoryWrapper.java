/*
 * A Retrofit call adapter factory that rebuilds each return type as an Observable of its first
 * type argument. It asks the stock RxJava2 factory for an adapter for that rebuilt type and wraps
 * the result, so adapted calls yield ModulesObservableCall objects.
 */
package com.dalnetra.module_base.net;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 包装 RxJava2CallAdapterFactory，返回 ModulesObservableCall
 */
public final class RxJava2CallAdapterFactoryWrapper extends CallAdapter.Factory {

    private RxJava2CallAdapterFactory delegate;


    public static RxJava2CallAdapterFactoryWrapper create() {
        return new RxJava2CallAdapterFactoryWrapper();
    }


    private RxJava2CallAdapterFactoryWrapper() {
        delegate = RxJava2CallAdapterFactory.create();
    }


    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The return type must be parameterized, or the cast throws ClassCastException. The raw
        // type is ignored, so SomeCall<User> is handled exactly like Observable<User>.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        Type observableType = new ParameterizedTypeImpl(new Type[]{responseType}, null, Observable.class);
        return new RxJava2CallAdapterWrapper(delegate.get(observableType, annotations, retrofit));
    }

}

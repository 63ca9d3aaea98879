/*
 * RxJava Observer that splits results into onSuccess and a typed onError. A CommonEntry whose
 * success flag is false becomes a ResponseThrowable that carries its responseCode and message. Any
 * other value, including non-CommonEntry types, goes to onSuccess, and stream errors are converted
 * by ExceptionHandler.
 */
package com.dalnetra.lib_net;

import com.dalnetra.lib_net.entry.CommonEntry;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求观察者：失败的 CommonEntry 和异常都交给 onError
 */
public abstract class RequestObserver<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ExceptionHandler.ResponseThrowable throwable);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t instanceof CommonEntry && !((CommonEntry<?>) t).isSuccess()) {
            CommonEntry<?> entry = (CommonEntry<?>) t;
            ExceptionHandler.ResponseThrowable throwable =
                    new ExceptionHandler.ResponseThrowable(null, entry.getResponseCode());
            throwable.setMessage(entry.getMessage());
            onError(throwable);
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(ExceptionHandler.handleException(e));
    }

    @Override
    public void onComplete() {
    }
}

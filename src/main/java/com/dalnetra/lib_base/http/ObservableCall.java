/*
 * Wraps an RxJava Observable so it runs on the io scheduler and reports on the Android main
 * thread, either straight to a Callback or through a LiveData-style publisher that an XViewModel
 * holds under mRequestKey. The plain observe forwards success and error directly to the callback.
 * If the callback's onSuccess throws, that exception becomes an onError call with code -1. The
 * lifecycle-bound observe ties the subscription to a lifecycle event, wraps each outcome in an
 * ObservableResult and sets it on the publisher, whose one observer calls the callback most
 * recently set on it. Both paths also pass errors to an optional OnListenerModelCall.
 */
package com.dalnetra.lib_base.http;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_live.RxLifecycleUtil;
import com.dalnetra.lib_net.ExceptionHandler;
import com.dalnetra.lib_net.RequestObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObservableCall<T> {
    private static final String TAG = "ObservableCall";
    private Observable<T> mObservable;
    private OnListenerModelCall mOnListenerModelCall;
    /**
     * Passed to getOrCreateLiveData to choose the publisher used by the lifecycle-bound observe.
     */
    private String mRequestKey;

    public ObservableCall(Observable<T> mObservable, String mRequestKey) {
        this.mObservable = mObservable;
        this.mRequestKey = mRequestKey;
    }

    /**
     * 普通网络请求
     *
     * @param callback
     */
    public void observe(final Callback<T> callback) {
        mObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<T>() {
                    @Override
                    public void onSuccess(T t) {
                        // 加上 try catch 的原因是 view 上处理回调是可能出现异常的，需要捕捉到
                        try {
                            callback.onSuccess(t);
                        } catch (Throwable e) {
                            // Errors thrown by view code in the callback are reported with code -1
                            // and the original message, as an ordinary error.
                            ExceptionHandler.ResponseThrowable throwable = new ExceptionHandler.ResponseThrowable(e, -1);
                            throwable.setMessage(e.getMessage());
                            callback.onError(throwable);
                        }
                    }

                    @Override
                    public void onError(ExceptionHandler.ResponseThrowable throwable) {
                        callback.onError(throwable);
                        // The listener is read when the error is delivered, so setting it after
                        // observe still takes effect if the error has not arrived yet.
                        if (mOnListenerModelCall != null) {
                            mOnListenerModelCall.onError(throwable);
                        }
                    }
                });
    }

    protected void setOnListenerModelCall(OnListenerModelCall onListenerModelCall) {
        this.mOnListenerModelCall = onListenerModelCall;
    }

    public Observable getObservable() {
        return mObservable;
    }

    /**
     * 网络请求和 activity 绑定
     *
     * @param xViewModel
     * @param callback
     */
    public void observe(XViewModel xViewModel, final Callback<T> callback) {
        observe(xViewModel, callback, Lifecycle.Event.ON_DESTROY);
    }

    /**
     * 网络请求和 activity 绑定
     *
     * @param xViewModel
     * @param callback
     * @param event
     */
    public void observe(XViewModel xViewModel, final Callback<T> callback, Lifecycle.Event event) {
        // With no view model or no lifecycle owner, it returns without making the request, and the
        // callback never fires.
        if (xViewModel == null) return;
        //绑定activity
        LifecycleOwner lifecycleOwner = xViewModel.getLifecycleOwner();
        if (lifecycleOwner == null) return;
        //自己的发布者
        final ObservableLiveData liveData = xViewModel.getOrCreateLiveData(mRequestKey);
        //回调
        liveData.setCallback(callback);
        //网络请求
        mObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLifecycleUtil.bindLifecycle(lifecycleOwner, event))
                .subscribe(new RequestObserver<T>() {
                    @Override
                    public void onSuccess(T t) {
                        // 将数据设置给数据发布者,发布者的观察者会收到数据
                        ObservableResult result = new ObservableResult<>();
                        result.value = t;
                        result.success = true;
                        liveData.setValue(result);
                    }

                    @Override
                    public void onError(ExceptionHandler.ResponseThrowable throwable) {
                        // 创建一个异常封装类,返回给观察者
                        ObservableResult result = new ObservableResult<>();
                        result.code = throwable.getCode();
                        result.value = null;
                        result.success = false;
                        result.errMsg = throwable.getMessage();
                        result.throwable = throwable;
                        result.responseThrowable = throwable;
                        // 将数据设置给数据发布者,发布者的观察者会收到数据
                        liveData.setValue(result);
                        if (null != mOnListenerModelCall) {
                            mOnListenerModelCall.onError(throwable);
                        }
                    }
                });
        //防重复订阅
        if (liveData.hasObservers()) return;
        //订阅,真实的网络请求数据会在这里被监听到,从而进行回调
        liveData.observe(lifecycleOwner, (Observer<ObservableResult>) result -> {
            if (result == null) {
                Log.e(TAG, "Illegal state: result == null?????");
                return;
            }
            // A result that arrives while no callback is set is logged and dropped.
            if (liveData.getCallback() == null) {
                Log.e(TAG, "callback is null");
                return;
            }
            Callback<T> liveDataCallback = liveData.getCallback();
            // 根据请求结果分别回调成功或失败
            if (result.isSuccess()) {
                liveDataCallback.onSuccess((T) result.getValue());
            } else {
                // A failed result carries the same ResponseThrowable in both throwable and
                // responseThrowable; the callback receives the latter.
                liveDataCallback.onError(result.responseThrowable);
            }
        });
    }

    public interface Callback<T> {
        void onSuccess(T t);
        void onError(ExceptionHandler.ResponseThrowable throwable);
    }

    public interface OnListenerModelCall {
        void onError(ExceptionHandler.ResponseThrowable throwable);
    }

}

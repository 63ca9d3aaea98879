/*
 * Extends ObservableCall so that each observe overload first delegates to the parent and then
 * installs a listener. That listener reacts to one specific server error code by removing the
 * stored user info and opening the login screen. RxJava2CallAdapterWrapper produces these objects,
 * so every call made through RequestServer's Retrofit instances gets this handling.
 */
package com.dalnetra.module_base.net;

import androidx.lifecycle.Lifecycle;

import com.dalnetra.lib_base.http.ObservableCall;
import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_net.ExceptionHandler;
import com.dalnetra.lib_util.util.Globals;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_base.service.XServiceManager;

import io.reactivex.Observable;

public class ModulesObservableCall<T> extends ObservableCall<T> {

    public ModulesObservableCall(Observable<T> origin, String name) {
        super(origin, name);
    }

    @Override
    public void observe(Callback<T> callback) {
        super.observe(callback);
        setListener();
    }


    private void setTokenInvalid() {
        XServiceManager.removeUserInfo();
        // User info is cleared before navigating, so the login screen opens with no stored user
        // data. toLogin uses NEW_TASK and CLEAR_TASK, which discards the existing back stack.
        RouterJump.toLogin(Globals.getApplication());
    }


    @Override
    public void observe(XViewModel vm, Callback<T> callback) {
        super.observe(vm, callback);
        setListener();
    }


    @Override
    public void observe(XViewModel vm, Callback<T> callback, Lifecycle.Event event) {
        super.observe(vm, callback, event);
        setListener();
    }


    /**
     * 设置请求结果监听
     */
    private void setListener() {
        // A new listener is installed on each observe call, and codes other than the one checked
        // are not acted on here.
        setOnListenerModelCall(new OnListenerModelCall() {
            @Override
            public void onError(ExceptionHandler.ResponseThrowable throwable) {
                if (throwable.getCode() == 1000010001) {
                    //登录过期 清除本地数据 跳转登录
                    setTokenInvalid();
                }
            }
        });
    }
}

/*
 * Registers a startup module that starts the X5 web engine and then prefills the WebView pool.
 * onInit hands initX5 to an RxJava Observable. initX5 enables the speedy classloader setting and
 * starts the X5 environment with a callback. When views are ready, that callback queues an idle
 * handler so the pool is built only once the thread has nothing else to do.
 */
package com.dalnetra.module_webview.module;

import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import com.calvemex.android.router.annotation.XModule;
import com.calvemex.android.router.module.IModule;
import com.tencent.smtt.sdk.QbSdk;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.module_webview.WebViewPool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * description :
 * use_speedy_classloader : 通过二分法等方式快速加载 dex , 从而让 dexopt 更快；
 */
@XModule
public class WebViewModule implements IModule {
    @Override
    public void onInit() {
        // With no subscribeOn, the subscribe body and so initX5 run on the thread that calls
        // onInit; observeOn only affects emitted items, and none are emitted.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                initX5();
            }
        }).observeOn(Schedulers.io()).subscribe();
    }

    /**
     *  初始化 腾讯 X5  WebView
     */
    private void initX5() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The settings map must be passed before initX5Environment is called below for the option
        // to take part in engine startup.
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d("app", " onViewInitFinished is " + isX5);
                // The handler goes on the queue of whichever thread delivers this callback, so
                // pool creation waits until that queue is idle.
                Looper.myQueue().addIdleHandler(new WebViewPoolHandler());
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        //x5內核初始化接口
        QbSdk.initX5Environment(ENV.application, cb);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onTerminate() {

    }

    class WebViewPoolHandler implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            WebViewPool.getInstance().initWebViewPool(ENV.application);
            // Returning false removes the handler after one run; initWebViewPool also ignores
            // repeated calls through its init flag.
            return false;
        }
    }
}

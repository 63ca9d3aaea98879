/*
 * Keeps one process-wide pool of DWebViews so screens can reuse a prebuilt view instead of
 * building a new one. initWebViewPool fills the available list once with mPoolSize views built on
 * the application context. getWebView takes a pooled view, or builds one when the pool is empty,
 * points it at the caller's context and marks it in use. resetWebView detaches and clears the
 * view, points it back at the application context, and either returns it to the pool or destroys
 * it when the pool is already full.
 */
package com.dalnetra.module_webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import com.dalnetra.module_webview.bridge.dsbridge.DWebView;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {

    private static WebViewPool sInstance;
    /**
     * Changing this only affects prefilling if done before initWebViewPool runs, but it also caps
     * how many returned views resetWebView keeps.
     */
    private int mPoolSize = 2;
    private boolean init = false;

    // Global Context
    private Context mContext;

    private List<DWebView> mAvailable = new ArrayList<>();
    private List<DWebView> mInUse = new ArrayList<>();


    public static WebViewPool getInstance() {
        if (sInstance == null) {
            synchronized (WebViewPool.class) {
                if (sInstance == null) {
                    sInstance = new WebViewPool();
                }
            }
        }

        return sInstance;

    }

    private WebViewPool(){

    }

    public void setMaxSize(int poolSize) {
        mPoolSize = poolSize;
    }

    public void initWebViewPool(Context context) {
        if (init) return;
        init = true;
        mContext = context.getApplicationContext();
        for (int i=0; i < mPoolSize; i++) {
            // The wrapper lets the view's base context be swapped later, so a pooled view can run
            // against an activity while in use and fall back to the application context while
            // idle.
            DWebView dWebView = new DWebView(new MutableContextWrapper(mContext));
            mAvailable.add(dWebView);
        }
    }

    public synchronized DWebView getWebView(Context context) {

        if (!init) {
            initWebViewPool(context);
        }
        DWebView dWebView = null;
        if (mAvailable.size() > 0) {
            dWebView = mAvailable.get(0);
           mAvailable.remove(0);
        } else {
            // 注意Context,使用 Application;
            dWebView = new DWebView(new MutableContextWrapper(mContext));
        }

        // Re-targets the view at the caller's context, for example an activity, for as long as it
        // is in use.
        if (dWebView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper contextWrapper = (MutableContextWrapper)dWebView.getContext();
            contextWrapper.setBaseContext(context);
        }

        mInUse.add(dWebView);
        dWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every view handed out starts on a blank page with caching turned off, whether it was
        // pooled or newly built.
        dWebView.loadUrl("about:blank");

        return dWebView;
    }

    public synchronized void resetWebView(DWebView dWebView) {
        // The cast assumes the view came from getWebView, since every view that class builds wraps
        // a MutableContextWrapper.
        MutableContextWrapper contextWrapper = (MutableContextWrapper)dWebView.getContext();
        contextWrapper.setBaseContext(mContext);

        if (dWebView.getParent() != null) {
            ((ViewGroup)dWebView.getParent()).removeView(dWebView);
        }

        dWebView.stopLoading();
        // 重置数据
        dWebView.loadUrl("about:blank");
        dWebView.clearHistory();
        dWebView.setWebViewClient(null);
        dWebView.setWebChromeClient(null);

        mInUse.remove(dWebView);
        // With the default size of 2, a third view returned while two already sit idle is
        // destroyed rather than kept.
        if (mAvailable.size() < mPoolSize) {
            mAvailable.add(dWebView);
        } else {
            dWebView.removeAllViews();
            dWebView.destroy();
        }
    }
}

package com.dalnetra.module_webview.bridge.dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The pages' web view (X5), pooled by WebViewPool; results of the page's JavaScript come back
 * through CompletionHandler and OnReturnValue.
 */
public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Sends links that are not web URLs, clicked inside an X5 WebView, to the app's router instead of
 * loading them in the page.
 */
package com.dalnetra.module_webview.ui;

import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.dalnetra.lib_router.XCRouter;

public class HybridWebViewClient extends WebViewClient {

    /**
     *  该方法无兼容性问题
     * @param view
     * @param url
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("TAG", "HybridWebViewClient url : " + url);
        // Any URL not starting with "http" (https passes as well), for example a custom scheme
        // link, goes to XCRouter. Returning true stops the WebView loading it, even when routing
        // throws.
        if (!url.startsWith("http")) {
            try {
                XCRouter.getInstance().startUri(view.getContext(),url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 7.0 以上才有
     * @param view
     * @param webResourceRequest
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        // No routing happens in this overload; it keeps the default behaviour.
        return super.shouldOverrideUrlLoading(view, webResourceRequest);
    }


}

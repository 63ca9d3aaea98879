/* Stand-in for the iFLYOS SDK's callback type (the SDK's main part is not served): what a web page
   registered with IFlyHome.register asks of the screen that shows it. */
package com.iflytek.home.sdk.callback;

import android.webkit.WebViewClient;

public interface IFlyHomeCallback {
    void updateHeaderColor(String color);

    void updateTitle(String title);

    void closePage();

    WebViewClient getWebViewClient();

    void openNewPage(String tag, String params);
}

/*
 * Shows a web page opened through the "/web" route, with a title bar and a progress bar. initData
 * reads the "url" entry from the launch bundle. initView borrows a DWebView from WebViewPool, adds
 * it to the page's frame layout and calls configWebView, which links page events to the title and
 * progress bars, sets the web settings and loads the url. The url must be set before initView
 * runs, and onDestroy hands the view back to the pool.
 */
package com.dalnetra.module_webview.ui

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.sankuai.waimai.router.annotation.RouterUri
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_webview.R
import com.dalnetra.module_webview.WebViewPool
import com.dalnetra.module_webview.bridge.dsbridge.DWebView
import com.dalnetra.module_webview.util.WebUtils

/**
 * description：通过路由 "/web" 打开的网页容器页
 *
 */
@RouterUri(path = ["/web"])
class XWebViewActivity : XActivity<XViewModel>() {

    /**
     * Received titles equal to this are ignored, so a blank page never replaces the title bar
     * text.
     */
    private val BLANK_URL = "about:blank"
    private var url = ""
    /**
     * Assigned in initView; onDestroy reads it inside a try, so a failed access there is caught.
     */
    private lateinit var mWebView: DWebView

    override fun initLayoutId(): Int = R.layout.webview_x_page

    override fun initData(params: Bundle?) {
        url = params?.getString("url") ?: ""
        if (!TextUtils.isEmpty(url)) {
            // decodeStr is applied only when a url was supplied.
            url = XCRouter.decodeStr(url)
        }
        Log.d("TAG","web url : $url")
    }

    override fun initView() {
        // Taken from a shared pool rather than inflated, so it must be returned through
        // resetWebView in onDestroy.
        mWebView = WebViewPool.getInstance().getWebView(this)
        findViewById<FrameLayout>(R.id.parent_for_web_view).addView(mWebView)
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })
        configWebView()
    }

    private fun configWebView() {
        // 同步网页标题与加载进度
        val webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // A title that WebUtils treats as a url, or "about:blank", leaves the title bar
                // unchanged.
                if (!WebUtils.isUrl(title) && BLANK_URL != title) {
                    findViewById<XTitleBar>(R.id.title_bar).setTitle(title)
                }
            }

            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                findViewById<ProgressBar>(R.id.web_view_progress_bar).progress = newProgress
                // The bar hides at 100. Any lower value shows it again if hidden, so after 100 a
                // new load reporting 10 makes it visible.
                if (100 == newProgress) {
                    findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility = View.GONE
                } else if (View.GONE == findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility) {
                    findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility =
                        View.VISIBLE
                }
            }
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed only on Lollipop and above.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.webViewClient = HybridWebViewClient()
        mWebView.webChromeClient = webChromeClient

        //如果允许显示图片设为true 否则为false Sets whether the WebView should load image resources.
        mWebView.settings.loadsImagesAutomatically = true
        //允许JS自动打开窗口
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        //设置此属性，可任意比例缩放。
        mWebView.settings.useWideViewPort = true
        // 开启 DOM storage API 功能
        mWebView.settings.domStorageEnabled = true
        //開啟 database storage API 功能
        mWebView.settings.databaseEnabled = true
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.setAppCacheEnabled(true)
        //不阻止加载网络图片
        mWebView.settings.blockNetworkImage = false
        mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置 WebView 是否允许访问文件数据
        mWebView.settings.allowFileAccess = true
        mWebView.settings.loadWithOverviewMode = false
        mWebView.settings.setGeolocationEnabled(true)

        //设置WebView属性，运行执行js脚本
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.savePassword = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.textSize = WebSettings.TextSize.NORMAL

        // The clients and settings are in place before loading starts, so the first page already
        // reports its title and progress.
        mWebView.loadUrl(url)
        //添加下载监听
        mWebView.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimeType, contentLength ->
            WebUtils.download(this, downloadUrl, contentDisposition, mimeType)
        }
    }

    override fun onDestroy() {
        // Drops the back-button listener, which refers to this activity.
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(null)
        try {
            // The view is detached first because a view that still has a parent cannot be added to
            // another layout when the pool hands it out again.
            val parent = mWebView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebView)
            }
            // Turning JavaScript off and clearing the download listener stops the pooled instance
            // from running scripts or calling back into this destroyed activity.
            mWebView.settings.javaScriptEnabled = false
            mWebView.setDownloadListener(null)
            WebViewPool.getInstance().resetWebView(mWebView)
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // In finally, so destruction still completes if any cleanup step throws.
            super.onDestroy()
        }
    }
}

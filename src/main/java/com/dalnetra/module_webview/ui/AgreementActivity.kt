/*
 * Shows an agreement page in a web view taken from WebViewPool and, when opened from login, lets
 * the user accept or decline it. initData reads the fromLogin flag and decodes the page address.
 * initView then sets up the bottom bar, attaches the web view, wires the buttons and calls
 * configWebView, which sets clients and settings and loads the page. Each button posts its choice
 * as a Boolean on the "event_agreement" LiveEventBus channel before leaving. onDestroy detaches
 * the web view and hands it back to the pool.
 */
package com.dalnetra.module_webview.ui

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.sankuai.waimai.router.annotation.RouterUri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.DownloadListener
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

@RouterUri(path = ["/ageenment"])
class AgreementActivity : XActivity<XViewModel>() {
    /**
     * Set in initView from the pool; configWebView and onDestroy both dereference it, so neither
     * may run before initView.
     */
    private lateinit var mWebView: DWebView
    private var url : String = "https://h5.company.example/xxb/agreement.html"
    private val BLANK_URL = "about:blank"

    override fun initLayoutId(): Int {
        return R.layout.webview_agreenment_page
    }

    /**
     * Stays false unless the params Bundle carries true under "fromLogin", because getBoolean
     * returns false for a missing key; it drives both the bottom bar and the title rule.
     */
    private var fromLogin: Boolean = false

    override fun initData(params: Bundle?) {
        params?.let {
            fromLogin = params.getBoolean("fromLogin")
        }
        // The isEmpty check skips decoding when url is empty.
        if (!TextUtils.isEmpty(url)) {
            url = XCRouter.decodeStr(url)
        }
        Log.d("TAG", "web url : $url")
    }

    override fun initView() {
        // Outside the login flow the accept/decline bar and its spacer are hidden, so no choice is
        // offered.
        if(!fromLogin){
            findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE
            findViewById<View>(R.id.v_space).visibility = View.GONE

        }
        mWebView = WebViewPool.getInstance().getWebView(this)
        // A view can be added here only if it has no parent, which is why onDestroy detaches it
        // before returning it to the pool.
        findViewById<FrameLayout>(R.id.parent_for_web_view).addView(mWebView)

        findViewById<XTitleBar>(R.id.title_bar).hideLeft()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clicks stay disabled for 1000 ms so a fast second tap cannot post a second event
                // before the screen closes.
                v?.isClickable = false
                // The decline is posted before onBackPressed so listeners get the result even
                // though this screen is leaving.
                LiveEventBus.get<Boolean>("event_agreement").post(false)
                onBackPressed()
                v?.postDelayed({ v.isClickable = true },1000)
            }
        })
        findViewById<TextView>(R.id.tv_ensure).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v?.isClickable = false
                LiveEventBus.get<Boolean>("event_agreement").post(true)
                onBackPressed()
                v?.postDelayed({
                    v.isClickable = true
                },1000)
            }
        })
        configWebView()
    }

    private fun configWebView() {
        val webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The page title is used only when it is not a URL, not "about:blank" and not from
                // login. From login the fixed policy title therefore always shows.
                if (!WebUtils.isUrl(title) && BLANK_URL != title&&!fromLogin) {
                    findViewById<XTitleBar>(R.id.title_bar).setTitle(title)
                }else{
                    findViewById<XTitleBar>(R.id.title_bar).setTitle("示例智能音箱隐私政策")
                }

            }


            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                findViewById<ProgressBar>(R.id.web_view_progress_bar).progress = newProgress
                // At 100 the bar hides, and any lower value shows it again, so a second load after
                // one finishes brings the bar back.
                if (100 == newProgress) {
                    findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility = View.GONE
                } else {
                    if (View.GONE == findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility) {
                        findViewById<ProgressBar>(R.id.web_view_progress_bar).visibility = View.VISIBLE
                    }
                }
            }


        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Third-party cookies for this view are allowed only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        }

        mWebView.webViewClient = HybridWebViewClient()
        mWebView.webChromeClient = webChromeClient
        mWebView.settings.loadsImagesAutomatically = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.settings.blockNetworkImage = false
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        mWebView.settings.useWideViewPort = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.databaseEnabled = true
        mWebView.settings.setAppCacheEnabled(true)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.loadWithOverviewMode = false
        mWebView.settings.setGeolocationEnabled(true)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.savePassword = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.textSize = WebSettings.TextSize.NORMAL
        // Loading comes after the clients and settings are assigned, so the first page already
        // uses them.
        mWebView.loadUrl(url)
        mWebView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String,
                userAgent: String,
                contentDisposition: String,
                mimetype: String,
                size: Long
            ) {
                // Downloads are handed to WebUtils.download rather than shown inside the view.
                WebUtils.download(this@AgreementActivity, url, contentDisposition, mimetype)
            }
        })
    }

    override fun onDestroy() {
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(null)
        // finally makes super.onDestroy run even if any teardown step throws.
        try {
            val parent = mWebView.parent
            if (null != parent) {
                (parent as ViewGroup).removeView(mWebView)
            }
            // JavaScript and the download listener are turned off before the view goes back to the
            // pool through resetWebView.
            mWebView.settings.javaScriptEnabled = false
            mWebView.setDownloadListener(null)
            WebViewPool.getInstance().resetWebView(mWebView)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            super.onDestroy()
        }
    }

}

/*
 * Hosts an IFlyHome web page for the /webIFly_iot route in a WebView under a titled header.
 * initData registers web_view with IFlyHome, passing a callback and the bundle's params_tag, and
 * opens that tag's page only when a tag is present. onDestroy unregisters the same view. Through
 * the callback the page can recolor the header, darken the status bar to match, retitle or close
 * the activity, and route by tag to another page of this kind.
 */
package com.dalnetra.module_webview.ui

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.gyf.immersionbar.ImmersionBar
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_util.statusbar.StatusBarUtil
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_webview.R

import kotlin.math.max

@RouterUri(path = ["/webIFly_iot"])
class IotWebViewActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.webview_if_page
    }

    override fun initData(params: Bundle?) {
        findViewById<TextView>(R.id.title_text).apply {
            text = "智能家居"
        }
        findViewById<FrameLayout>(R.id.left_btn).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Disabling the button until the one-second delayed re-enable keeps rapid taps
                    // from calling onBackPressed more than once.
                    isClickable = false
                    onBackPressed()
                    postDelayed({
                        isClickable = true
                    }, 1000)
                }
            })
        }

        val tag = params?.getString("params_tag")
        val handler = IFlyHome.register(findViewById(R.id.web_view), object : IFlyHomeCallback {
            override fun updateHeaderColor(color: String) {
                // An unparseable color string makes parseColor throw IllegalArgumentException.
                val colorInt = Color.parseColor(color)
                val drawable = ColorDrawable(colorInt)
                (findViewById<View>(R.id.title_text).parent as View).background = drawable
                // The status bar uses the header color with each channel scaled by 0.8 and
                // truncated: #6496C8 becomes red 80, green 120 and blue 160.
                window.statusBarColor = Color.rgb(
                    max(Color.red(colorInt) * 0.8, 0.0).toInt(),
                    max(Color.green(colorInt) * 0.8, 0.0).toInt(),
                    max(Color.blue(colorInt) * 0.8, 0.0).toInt()
                )
            }

            override fun updateTitle(title: String) {
                findViewById<TextView>(R.id.title_text).text = title
            }

            override fun closePage() {
                finish()
            }

            override fun getWebViewClient(): WebViewClient {
                return object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // The WebView's current URL is only logged; the load decision is left to
                        // the default WebViewClient.
                        Log.d("TAG", "FWebViewClient url : ${view?.url}")
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }

            // The params string is not forwarded; only the tag reaches the router.
            override fun openNewPage(tag: String, params: String?) {
                RouterJump.toIot(this@IotWebViewActivity, tag)
            }
        }, tag)

        // When there is no tag, the WebView is still registered, but no page is requested.
        tag?.let {
            IFlyHome.openWebPage(handler, tag, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .titleBar(findViewById<View>(R.id.v_status_bar))
            .init()
        StatusBarUtil.StatusBarLightMode(this)
    }

    /**
     * Codes -3 through 0 each map to an alert; any other code is only logged.
     */
    private fun handleResult(result: Int) {
        Log.d("WebView", "result: $result")
        when (result) {
            -3 -> showAlert("未登录")
            -2 -> showAlert("参数不合法")
            -1 -> showAlert("WebView 未注册成功")
            0 -> showAlert("SDK 未初始化")
            else -> {}
        }
    }

    /**
     * Pressing the positive button finishes the activity, so each alert ends the page.
     */
    private fun showAlert(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { di, i -> finish() }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the registration made in initData for this same web_view.
        IFlyHome.unregister(findViewById(R.id.web_view))
    }
}

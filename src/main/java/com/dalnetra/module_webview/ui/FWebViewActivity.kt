/*
 * Hosts an IFlyHome web page for the /webIFly route in a WebView under a header with a fixed
 * title. initData reads params_type, params_tag and params_url from the bundle, registers web_view
 * with IFlyHome together with a callback, and then picks what to open. onDestroy unregisters that
 * same view, so the registration spans the activity's life. Through the callback the page can
 * recolor the header and status bar, retitle the page, close the activity, or route to a new page
 * of this same route. Error codes from the authorize page become alerts whose confirm button
 * finishes the activity.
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

@RouterUri(path = ["/webIFly"])
class FWebViewActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.webview_if_page
    }

    override fun initData(params: Bundle?) {
        findViewById<TextView>(R.id.title_text).apply {
            text = "酷狗"
        }
        findViewById<FrameLayout>(R.id.left_btn).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The button stays disabled until the delayed re-enable one second later, so
                    // repeated taps cannot call onBackPressed several times.
                    isClickable = false
                    onBackPressed()
                    postDelayed({
                        isClickable = true
                    }, 1000)
                }
            })
        }
        // type falls back to an empty string, so the length check below needs no null test; tag
        // and url stay nullable.
        val type = params?.getString("params_type") ?: ""
        val tag = params?.getString("params_tag")
        val url = params?.getString("params_url")
        val handler = IFlyHome.register(findViewById(R.id.web_view), object : IFlyHomeCallback {
            override fun updateHeaderColor(color: String) {
                // parseColor throws IllegalArgumentException on a string it cannot parse.
                val colorInt = Color.parseColor(color)
                val drawable = ColorDrawable(colorInt)
                (findViewById<View>(R.id.title_text).parent as View).background = drawable
                // Each channel is scaled by 0.8 and truncated to darken the status bar: #FF8040
                // gives red 204, green 102 and blue 51.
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
                        Log.d("TAG", "FWebViewClient url : ${view?.url}")
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }

            // The params string is dropped; only the new tag goes to the router.
            override fun openNewPage(tag: String, params: String?) {
                RouterJump.toWebIFly(this@FWebViewActivity, "", tag)
            }
        }, tag)
        // With a non-empty tag, the tag is only passed to register. Otherwise a non-empty type
        // takes priority over url, and a url alone opens the authorize page, whose result code is
        // then checked.
        if (tag.isNullOrEmpty()) {
            if (type.length > 0) {
                IFlyHome.openWebAccounts(handler, type)
            } else if (url != null) {
                handleResult(IFlyHome.openAuthorizePage(findViewById(R.id.web_view), url))
            }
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
     * Codes -3 through 0 each show an alert; any other value, such as 1, is only logged.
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
     * Confirming the alert finishes the activity, so every error shown here closes the page.
     */
    private fun showAlert(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { di, i -> finish() }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initData on the same web_view.
        IFlyHome.unregister(findViewById(R.id.web_view))
    }
}

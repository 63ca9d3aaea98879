/*
 * Shows the About page: the app version, a link to the agreement, account deletion and the result
 * of an update check. initData starts the check through UpdateApkUtil, shows a progress dialog and
 * waits for an UpgradeBean on the event_update_apk_tip bus. The dialog closes when that event
 * arrives or when the permission request is refused. When an update is offered, the check button
 * becomes a link to the download URL; otherwise new_tip_txt is shown instead.
 */
package com.dalnetra.module_mine.ui.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.config.ENV
import com.dalnetra.module_base.event.XEvent
import com.dalnetra.module_base.model.UpgradeBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.UpdateApkUtil
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R
import com.dalnetra.tracker.Tracker

@RouterUri(path = ["/user/aboutUs"])
class AboutUsActivity : XActivity<XViewModel>() {
    override fun initLayoutId(): Int {
        return R.layout.mine_about_us_page
    }

    override fun initData(params: Bundle?) {
        findViewById<XTitleBar>(R.id.title_bar).setTitle("关于我们")
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })

        findViewById<TextView>(R.id.app_version)?.text = "版本号：V" + ENV.versionName
        UpdateApkUtil.checkPermission(this, viewModel, false)
        showProgressDialog()
        // The observer is tied to this activity's lifecycle, so it stops with the screen. Apart
        // from a refused permission, it is the only place that closes the dialog.
        LiveEventBus.get("event_update_apk_tip",UpgradeBean::class.java).observe(this, Observer<UpgradeBean> { data->
            hideProgressDialog()
            // After each event exactly one of check_btn and new_tip_txt is visible, and each new
            // event replaces the button's click listener.
            if (data.isUpdate) {
                findViewById<TextView>(R.id.check_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.new_tip_txt).visibility = View.GONE
                findViewById<TextView>(R.id.check_btn).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Clicks are blocked for 1000 ms after a tap, so a quick double tap opens
                        // the download page only once.
                        p0?.isClickable = false
                        RouterJump.toWeb(this@AboutUsActivity, data.downloadUrl)
                        p0?.postDelayed(object : Runnable {
                            override fun run() {
                                p0?.isClickable = true
                            }
                        }, 1000L)
                    }
                })
            } else {
                findViewById<TextView>(R.id.check_btn).visibility = View.GONE
                findViewById<TextView>(R.id.new_tip_txt).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Android may deliver an empty grantResults when the request is interrupted; firstOrNull then
     * gives null, which is treated as a refusal. Only the first result is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (XEvent.permissionsRequestCode == requestCode) {//re-check once the permission is granted
            // Request code 1001 must match the code used when the permission is requested, or this
            // re-check never runs. A refusal ends the wait instead of asking again.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) UpdateApkUtil.checkPermission(this, viewModel, true) else hideProgressDialog()
        }

    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.lin_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.setClickable(false)
                // Records the tap with its fixed event id before leaving for the agreement page.
                Tracker.trackView(v, mapOf("eventId" to "C201120025"))
                toAgreement()
                v.postDelayed(object : Runnable {
                    override fun run() {
                        v.isClickable = true
                    }
                }, 1000L)
            }
        })
        findViewById<View>(R.id.btn_delete_user).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.setClickable(false)
                // Uses the same 1000 ms guard as the other buttons; the view is nullable here, so
                // each step uses a safe call.
                RouterJump.toDeleteUser(this@AboutUsActivity)
                v?.postDelayed(object : Runnable {
                    override fun run() {
                        v?.isClickable = true
                    }
                }, 1000L)
            }
        })


    }

    fun toAgreement() {
        var bundle = Bundle()
        // fromLogin is set to false for the agreement page, and the route path is passed to
        // getRouteURL exactly as written.
        bundle.putBoolean("fromLogin", false)
        XCRouter.getInstance().startUri(
            this@AboutUsActivity,
            RouterJump.getRouteURL("/ageenment"), bundle
        )
    }
}

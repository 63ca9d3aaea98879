/*
 * Hosts the main screen: a bottom navigation bar drives a three-page ViewPager, and the activity
 * ties app-wide work to its lifecycle. initView sets up the status bar, the tabs and the pager,
 * then runs the update permission check, which is repeated when the matching permission result
 * arrives. Each onResume starts the iflyos service and onDestroy stops it. Back needs two presses
 * within two seconds to exit, and the second press also posts an event that closes the permission
 * page.
 */
package com.dalnetra.module_main.ui

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.event.XEvent
import com.dalnetra.module_base.service.IflyosService
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.UpdateApkUtil
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_main.R
import com.dalnetra.module_main.adapter.MainFragmentAdapter
import com.dalnetra.module_main.ui.tab.MainViewPager
import com.dalnetra.tracker.Tracker
import kotlinx.android.synthetic.main.main_page.*

@RouterUri(path = ["/main"])
class MainActivity : XActivity<XViewModel>() {
    // Time in milliseconds of the last back press that showed the exit toast; 0 until the first
    // press.
    private var exitTime: Long = 0

    override fun initLayoutId(): Int = R.layout.main_page

    override fun initView() {
        super.initView()
        ImmersionBar.with(this).titleBar(v_status_bar).init()
        initBottom()
        initViewPager()
        // The same check runs again from onRequestPermissionsResult, so it can resume once the
        // user answers the permission prompt.
        UpdateApkUtil.checkPermission(this, viewModel,true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == XEvent.permissionsRequestCode) {
            UpdateApkUtil.checkPermission(this, viewModel,true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the service is started again after
        // returning from other screens.
        startIflyosService(this)
    }

    /**
     * 初始化底部导航栏
     */
    private fun initBottom() {
        main_bottom.run {
            // Null turns off the tint, so menu icons are drawn in their own colors.
            itemIconTintList = null
            setOnNavigationItemSelectedListener {
                // Marked checked by hand because the listener returns false, which stops
                // BottomNavigationView from selecting the item itself.
                it.isChecked = true
                when (it.itemId) {
                    R.id.menu_skill -> {
                        Tracker.trackEvent("2", mapOf("eventId" to "C201120022"))
                        // Tab order maps to pager indexes 0, 1 and 2; each tap also sends one
                        // tracking event.
                        main_vp.currentItem = 0
                    }
                    R.id.menu_chat -> {
                        Tracker.trackEvent("2", mapOf("eventId" to "C201120023"))
                        main_vp.currentItem = 1
                    }
                    R.id.menu_mine -> {
                        Tracker.trackEvent("2", mapOf("eventId" to "C201120024"))
                        main_vp.currentItem = 2
                    }
                }
                return@setOnNavigationItemSelectedListener false
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        val adapter = MainFragmentAdapter(supportFragmentManager)
        main_vp.adapter = adapter
        //一次加载所有的fragment
        main_vp.offscreenPageLimit = 3
    }

    override fun onBackPressed() {
        // Example: a press at t=10000 shows the toast and sets exitTime to 10000; a press at 11500
        // exits, while one at 12500 shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast("再按一次返回键退出")
            exitTime = System.currentTimeMillis() //标记返回时间
        } else {
            super.onBackPressed()
            //关闭权限页面
            LiveEventBus.get<Any?>("event_close_permissionActivity").post(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //关闭服务
        stopService(Intent(this, IflyosService::class.java))
    }

    override fun isIgnored(): Boolean = true
}

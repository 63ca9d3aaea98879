/*
 * Click guard for the net_item row: it disables clicks on singleClickView, opens the "/bind" route
 * through XCRouter with the settings activity as context, and turns clicks back on after
 * delayMillis.
 */
package com.dalnetra.module_mine.ui.activity

import android.view.View
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.router.RouterJump

class NetItemClickListener(private val singleClickView: View, private val delayMillis: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 禁用该View的点击
        singleClickView.isClickable = false
        // 执行点击操作
        XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/bind"));

        // 延迟delayMillis毫秒后重新启用该View的点击
        singleClickView.postDelayed(object : Runnable {
            override fun run() {
                // Runs delayMillis after the click, which is 1000 ms as wired by SettingActivity.
                singleClickView.isClickable = true
            }
        }, delayMillis)
    }
}

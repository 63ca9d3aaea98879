/*
 * Click guard for the logout row: it makes singleClickView unclickable, calls activity.logout(),
 * and then makes the view clickable again after delayMillis through postDelayed, so taps in that
 * window are dropped.
 */
package com.dalnetra.module_mine.ui.activity

import android.view.View

class LogoutClickListener(private val singleClickView: View, private val delayMillis: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 禁用该View的点击
        singleClickView.isClickable = false
        // 执行点击操作
        activity.logout()

        // 延迟delayMillis毫秒后重新启用该View的点击
        singleClickView.postDelayed(object : Runnable {
            override fun run() {
                singleClickView.isClickable = true
            }
        }, delayMillis)
    }
}

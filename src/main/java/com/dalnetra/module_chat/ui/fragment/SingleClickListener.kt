/*
 * Handles taps on ChatFragment's title: the device picker opens only when the fragment's loaded
 * list holds more than one device. Re-enabling is posted on the target view after delayMillis,
 * whether or not the picker opened.
 */
package com.dalnetra.module_chat.ui.fragment

import android.view.View

/**
 * Disables the target for delayMillis after each click so repeated taps are dropped.
 */
class SingleClickListener(
    private val target: View,
    private val delayMillis: Long,
    val fragment: ChatFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
            target.isClickable = false

            if (fragment.devices != null
                && null != fragment.devices!!.user_devices
                && fragment.devices!!.user_devices!!.isNotEmpty()
            ) {
                if (fragment.devices!!.user_devices!!.size > 1) {
                    // 设备>1，显示全部设备
                    fragment.showDevice()
                }
            }

            target.postDelayed(object : Runnable {
                override fun run() {
                    target.isClickable = true
                }
            }, delayMillis)
        }
}

/*
 * Registers the given app id with IFlyHome.wxPayApi on every broadcast this receiver gets.
 */
package com.iflytek.home.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WxAppRegisterReceiver(private val wechatAppId:String): BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
       // The safe call does nothing while wxPayApi is null; context and intent are not used.
       IFlyHome.wxPayApi?.registerApp(wechatAppId)
    }

}

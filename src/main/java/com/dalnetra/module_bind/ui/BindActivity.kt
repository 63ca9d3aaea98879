/*
 * Offers two ways to put a speaker on the network. The Bluetooth path opens the bind route through
 * RouterJump.toBind, and the hotspot path builds the URL for PATH_BIND_AP and opens it with toAny.
 * The title bar's left button closes the screen.
 */
package com.dalnetra.module_bind.ui

import android.view.View
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.extension.singleClick
import com.dalnetra.module_base.router.RouteConstants
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.example.module_bind.R
import com.sankuai.waimai.router.annotation.RouterUri

/**
 * 设备联网：选择给音箱配网的方式，蓝牙配网或音箱热点配网。
 */
@RouterUri(path = ["/bind"])
class BindActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int = R.layout.module_bind_activity_bind

    override fun initView() {
        super.initView()
        val titleBar = findViewById<XTitleBar>(R.id.title_bar)
        titleBar.setTitle("设备联网")
        titleBar.setLeftClickListener { finish() }
        findViewById<View>(R.id.tv_ble).singleClick { RouterJump.toBind(this) }
        findViewById<View>(R.id.tv_ap).singleClick { RouterJump.toAny(this, RouterJump.getRouteURL(RouteConstants.PATH_BIND_AP)) }
    }
}

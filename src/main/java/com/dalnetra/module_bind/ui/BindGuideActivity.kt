/*
 * Entry screen for adding a speaker, whose single action opens the bind route. Whether the title
 * bar offers a way back depends on the route parameters read in initData, which runs before
 * initView.
 */
package com.dalnetra.module_bind.ui

import android.os.Bundle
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
 * 配网引导页：还没有设备时的入口，去绑定音箱。从应用内打开（from_inner 或 canBack）时可以返回。
 */
@RouterUri(path = ["/bind_guide"])
class BindGuideActivity : XActivity<XViewModel>() {
    private var canBack = false

    override fun initLayoutId(): Int = R.layout.module_bind_activity_bind_guide

    override fun initData(params: Bundle?) {
        super.initData(params)
        // Either flag is enough. With no parameters (null), both checks are false and the back
        // button stays hidden.
        canBack = params?.getBoolean(RouteConstants.PARAMS_FROMINNER) == true || params?.getBoolean("canBack") == true
    }

    override fun initView() {
        super.initView()
        val titleBar = findViewById<XTitleBar>(R.id.title_bar)
        titleBar.setTitle("添加设备")
        // Without canBack, the left button is hidden rather than merely left without a handler.
        if (canBack) titleBar.setLeftClickListener { finish() } else titleBar.hideLeft()
        findViewById<View>(R.id.tv_bind).singleClick { RouterJump.toBind(this) }
    }
}

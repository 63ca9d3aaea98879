/*
 * Shows a static guide page from the mine_iot_guild_page layout, setting the title bar text and
 * making its left button go back.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View

import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R

@RouterUri(path = ["/webIFly_iot_guild"])
class IotGuildActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.mine_iot_guild_page
    }

    override fun initData(params: Bundle?) {
        // The title is set in code on each initData call rather than by the layout.
        findViewById<XTitleBar>(R.id.title_bar).setTitle("家电连接指南")
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }
}

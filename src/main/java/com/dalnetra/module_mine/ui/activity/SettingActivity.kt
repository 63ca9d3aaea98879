/*
 * Settings screen whose title-bar back button closes it, with a logout row and a net_item row that
 * are each wired to a click guard. Logout shows a progress dialog and calls the UserApi logout
 * endpoint. Only when the returned entry is true does it clear the stored token, user info and
 * user id, tell Tracker, show a success message and route to login.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.api.UserApi
import com.dalnetra.tracker.Tracker
import kotlinx.android.synthetic.main.mine_setting_page.*

@RouterUri(path = ["/user/setting"])
class SettingActivity : XActivity<XViewModel>() {
    override fun initLayoutId(): Int= R.layout.mine_setting_page
    override fun initData(params: Bundle?) {
        title_bar.setTitle("设置")
        title_bar.setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Both rows get 1000 ms, so each one ignores further taps for one second after a click.
        logout_item.setOnClickListener(LogoutClickListener(logout_item,1000,this))
        net_item.setOnClickListener(NetItemClickListener(net_item,1000,this))
    }


    internal fun logout() {

        showProgressDialog()
        RequestServer.getInstance().getApiService(UserApi::class.java).logout().observe(this.viewModel, object : SimpleCallback<CommonEntry<Boolean>>() {
            override fun onSuccess(t: CommonEntry<Boolean>?) {
                hideProgressDialog()
                // A null response or a false entry only hides the dialog; the user stays on this
                // screen and the stored keys are kept.
                if (t?.entry == true) {
                    SPUtils.removeKey("token")
                    SPUtils.removeKey("userinfo")
                    SPUtils.removeKey("userid")
                    Tracker.logout()
                    showSuccess("退出登录成功")
                    RouterJump.toLogin(mContext)
                }


            }

            // Falls back to a fixed message when the throwable or its message is null.
            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                showError(e?.message?:"系统错误")
            }

        })
    }
}

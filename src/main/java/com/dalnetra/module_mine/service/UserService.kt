/*
 * Serves the stored user profile and the remote upgrade check to other modules through the router,
 * as one shared instance. The check picks a config host from the saved environment, runs the
 * request on the given view model and passes the result to UpgradeHelper.
 */
package com.dalnetra.module_mine.service

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.sankuai.waimai.router.annotation.RouterService
import com.alibaba.fastjson.JSON
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.UpgradeModel
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.service.IUserService
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_mine.api.UserApi
import com.dalnetra.module_mine.upgrade.UpgradeHelper

@RouterService(interfaces = [IUserService::class], key = ["/user_service"], singleton = true)
class UserService : IUserService {
    /**
     * Parses the JSON text saved under userinfo into a UserModel; nothing is fetched from the
     * network here.
     */
    override fun getUser(): UserModel? =
        JSON.parseObject(SPUtils.getData("userinfo", "") as String, UserModel::class.java)

    override fun checkUpgrade(context: Context?,viewModel: XViewModel?,showTips:Boolean) {
        val environment = SPUtils.getData("environment", "release")
        // Only the exact value release selects the production host; any other saved value selects
        // the daily host.
        val host = when (environment) {
            "release" -> "https://oss-appconfig.example/appconfig/soundbox/"
            else -> "https://daily-appconfig.example/"
        }
        RequestServer.getInstance().getApiService(UserApi::class.java, host).checkUpgrade(System.currentTimeMillis())
            ?.observe(viewModel, object : SimpleCallback<CommonEntry<UpgradeModel>>() {
                override fun onSuccess(t: CommonEntry<UpgradeModel>?) {
                    (context as XActivity<*>).hideProgressDialog()
                    // Both t and its entry may be null; they are passed on unchanged together with
                    // showTips.
                    UpgradeHelper.checkUpgrade(context as AppCompatActivity, t?.entry,showTips)
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    // A silent check drops errors; otherwise the message is shown, or a fixed
                    // system-error text when the error has none.
                    if (showTips) {
                        (context as XActivity<*>).showError(e?.message ?: "系统错误")
                    }
                }
            })
    }
}

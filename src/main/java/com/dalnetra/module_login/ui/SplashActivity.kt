/*
 * Runs the startup sequence. It first requests the stored user's info. On success it saves the
 * token, user JSON and user id to SPUtils, registers the user with Tracker and requests an app
 * token. A token result is handed to IFlyHome and saved as device_token. After that, device user
 * info and the device list are loaded, and the app routes to the main screen or the bind guide. A
 * missing user or token sends the user to the login route and closes this screen. Because the two
 * observers chain the calls, each request starts only after the previous result arrives.
 */
package com.dalnetra.module_login.ui

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.iflytek.home.sdk.IFlyHome
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.CommonUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDeviceUserInfo
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_login.R
import com.dalnetra.module_login.bean.TokenBean
import com.dalnetra.module_login.viewmodel.SplashViewModel
import com.dalnetra.tracker.Tracker

@RouterUri(path = ["/splash"])
class SplashActivity : XActivity<SplashViewModel>() {
    override fun initLayoutId(): Int {
        return R.layout.module_login_activity_splash
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        CommonUtil.setTextViewStyles(tvTitle)

    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        viewModel.getUserInfo()
    }

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.userInfo.observe(this, userInfoObserver)
        viewModel.tokenBean.observe(this, appTokenObserver)
    }

    /**
     * Created when the activity is constructed, so it already exists when initViewObservable
     * registers it.
     */
    val userInfoObserver = Observer<CommonEntry<UserModel>> {
        val userModel = it.entry
        if (userModel != null) {
            SPUtils.putData("token", userModel.token)
            SPUtils.putData("userinfo", JSON.toJSONString(userModel))
            SPUtils.putData("userid",userModel.userId)
            Tracker.login(userModel.userId);
            // The token request starts only here, after the user data has been saved.
            viewModel.getAppToken(1)

        } else {
            toLogin()
            finish()
        }
    }

    val appTokenObserver = Observer<CommonEntry<TokenBean>>{
        val tokenBean = it.entry
        if(tokenBean != null){
            IFlyHome.setCustomToken(tokenBean.accessToken)
            SPUtils.putData("device_token",tokenBean.accessToken)
            getDeviceUserInfo()
            getDevice()
        }else{
            // Shows the failure message, which onError in the repository copies into an otherwise
            // empty entry.
            showError(it.message)
            toLogin()
            finish()
        }
    }

    fun toLogin() {
        XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/login"))
        finish()
    }
    private fun getDevice(){
        getDevices(object : DevicesCallback{
            override fun onSuccess(model: DeviceModel) {
                val curDevice = getCurDevice()
                // If the saved current device is not among the user's devices, the first listed
                // device becomes current. For example, a list [A, B] with C saved makes A current.
                if(!model.user_devices.contains(curDevice)){
                    val userDevice = model.user_devices[0]
                    saveCurDevice(userDevice)
                }
                RouterJump.toMain(this@SplashActivity)
                finish()
            }

            // On this path the activity routes to the bind guide without calling finish.
            override fun onFail() {
                RouterJump.toBindGuide(this@SplashActivity,false)
            }
        })
    }
}

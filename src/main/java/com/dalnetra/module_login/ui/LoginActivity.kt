/*
 * Drives phone-number login with an SMS code, from input checks through the server calls to the
 * first screen after login. Text watchers enable the buttons. The get-code button asks the view
 * model for a code, and codeObserver starts a 60-second resend countdown. Login results arrive in
 * loginObserver, or in agreeObserver after the user agrees to the terms. Both save the session in
 * SPUtils and then ask for an app token. appTokenObserver passes that token to IFlyHome, then
 * getDevice opens the main screen or the bind guide.
 */
package com.dalnetra.module_login.ui

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.iflytek.home.sdk.IFlyHome
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_router.XCRouter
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
import com.dalnetra.module_base.extension.singleClick
import com.dalnetra.module_login.R
import com.dalnetra.module_login.bean.TokenBean
import com.dalnetra.module_login.ui.dialog.NoCodeDialog
import com.dalnetra.module_login.viewmodel.LoginViewModel
import com.dalnetra.tracker.Tracker
import kotlinx.android.synthetic.main.module_login_activity_login.*

@RouterUri(path = ["/login"])
class LoginActivity : XActivity<LoginViewModel>(), View.OnClickListener {
    override fun getTrackProperties(context: Context): Map<String, Any>? {
        // The same fixed event id is returned on every call.
        return mapOf("eventId" to "C201110002") //登录页交互
    }

    override fun getTrackName(context: Context): String? {
        // The current time in milliseconds is appended, so names from separate calls differ unless
        // they fall in the same millisecond.
        return "C.00002.0.0.${System.currentTimeMillis()}"
    }

    override fun initLayoutId(): Int {
        return R.layout.module_login_activity_login
    }

    // The progress dialog is hidden before the check. Only an entry of exactly true starts the
    // countdown; a null or false entry shows the server message instead.
    val codeObserver = object : Observer<CommonEntry<Boolean>> {
        override fun onChanged(t: CommonEntry<Boolean>) {
            hideProgressDialog()
            t.entry?.takeIf {
                it
            }?.let {
                downTimer.start()
            } ?: showError(t.message)
        }
    }

    // On success the session is saved to SPUtils, the user id goes to Tracker, and the app token
    // is requested. The progress dialog stays open until appTokenObserver hides it. On failure, a
    // responseCode of 1000010040 also opens the agreement page before the message is shown.
    val loginObserver = object : Observer<CommonEntry<UserModel>> {
        override fun onChanged(t: CommonEntry<UserModel>) {
            t.entry?.let {
                SPUtils.putData("token", it.token)
                SPUtils.putData("phone", getMobile())
                SPUtils.putData("userinfo", JSON.toJSONString(it))
                SPUtils.putData("userid", it.userId)
                Tracker.login(it.userId)
                viewModel.getAppToken(1)
            } ?: run {
                if (t.responseCode == 1000010040) {
                    toAgreeMent()
                }
                showError(t.message)
            }
        }
    }

    // Saves the same session keys as loginObserver and also requests the app token, but does not
    // call Tracker.login.
    val agreeObserver = object : Observer<CommonEntry<UserModel>> {
        override fun onChanged(t: CommonEntry<UserModel>) {
            t.entry?.let {
                SPUtils.putData("token", it.token)
                SPUtils.putData("phone", getMobile())
                SPUtils.putData("userinfo", JSON.toJSONString(it))
                SPUtils.putData("userid", it.userId)
                viewModel.getAppToken(1)
            } ?: showError(t.message)
        }

    }

    // On success, the first user device is saved as current when the saved current device is not
    // in user_devices. In either case the main screen opens and this activity finishes. On failure
    // the bind guide opens with false, and this activity is not finished.
    private fun getDevice() {
        getDevices(object : DevicesCallback {
            override fun onSuccess(model: DeviceModel) {
                model.user_devices.takeIf {
                    it.contains(getCurDevice())
                } ?: model.user_devices.get(0).apply { saveCurDevice(this) }
                RouterJump.toMain(this@LoginActivity)
                finish()
            }

            override fun onFail() {
                RouterJump.toBindGuide(this@LoginActivity, false)
            }
        })
    }

    // The access token goes to IFlyHome and is saved as device_token before the user info and
    // device list are fetched.
    val appTokenObserver = object : Observer<CommonEntry<TokenBean>> {
        override fun onChanged(t: CommonEntry<TokenBean>) {
            hideProgressDialog()
            t.entry?.let {
                IFlyHome.setCustomToken(it.accessToken)
                SPUtils.putData("device_token", it.accessToken)
                getDeviceUserInfo()
                getDevice()
            } ?: showError(t.message)
        }
    }


    // All four view-model streams and the event bus are tied to this activity's lifecycle, so
    // observers stop when it is destroyed.
    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.sendCode.observe(this, codeObserver)
        viewModel.userModel.observe(this, loginObserver)
        viewModel.tokenBean.observe(this, appTokenObserver)
        viewModel.agreeMent.observe(this, agreeObserver)
        LiveEventBus.get("event_agreement", Boolean::class.java)
            .observe(this@LoginActivity, object :
                Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    // Only a true agreement event sends the agree request with the current phone
                    // number; false shows a prompt and sends nothing.
                    if (t) {
                        viewModel.agree(getMobile())
                    } else
                        showError("请同意用户协议后登录")
                }
            })

    }

    // Both watchers are assigned in initWatcher, which initView calls before adding them, so they
    // are set before first use.
    lateinit var phoneTextWatcher: PhoneNumberFormattingTextWatcher
    lateinit var codeTextWatcher: TextWatcher

    override fun initView() {
        initWatcher()
        ed_account.addTextChangedListener(phoneTextWatcher)
        ed_code.addTextChangedListener(codeTextWatcher)
        tv_login.setEnabled(true)
        iv_account_close.singleClick(this)

        iv_code_close.singleClick(this)

        tv_getcode.singleClick(this)
        tv_login.singleClick(this)
        tv_no_code.singleClick(this)
        // Restoring the saved phone fires phoneTextWatcher, which recomputes the login button's
        // enabled state set just above.
        ed_account.setText(SPUtils.getData("phone", ""))
        initFocusListener()
    }

    private fun initFocusListener() {
        // An event is sent each time a field gains focus, not just the first time.
        ed_account.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Tracker.trackEvent(
                    "2",
                    mapOf("eventId" to "C201120003")  //手机号输入
                )
            }
        }
        ed_code.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Tracker.trackEvent(
                    "2",
                    mapOf("eventId" to "C201120006")  //验证码输入
                )
            }
        }

    }

    private fun initWatcher() {
        // Both watchers check silently with checkValidate(false), so no error is shown while the
        // user types.
        phoneTextWatcher = object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                iv_account_close.visibility = if (isPhoneEmpty()) View.GONE else View.VISIBLE
                tv_login.setEnabled(checkValidate(false))
                tv_getcode.setEnabled(!isPhoneEmpty())
                super.afterTextChanged(s)
            }
        }
        codeTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                iv_code_close.visibility =
                    if (isEmptyValidate()) View.GONE else View.VISIBLE
                tv_login.setEnabled(checkValidate(false))
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
    }

    private fun isPhoneEmpty() = TextUtils.isEmpty(ed_account.text.toString())

    // The formatted text must be exactly 13 characters. For example, "138 0013 8000" passes here,
    // and getMobile turns it into 11 digits.
    private fun checkPhone(showTips: Boolean): Boolean {
        ed_account.text.toString().also {
            if (TextUtils.isEmpty(it) || 13 != it.length) {
                if (showTips)
                    showError("请输入正确的手机号码")
                return false
            }
        }
        return true
    }

    private fun isEmptyValidate() = TextUtils.isEmpty(ed_code.text.toString())

    // The phone is checked first, so an invalid phone returns before the code is read. The code
    // must be exactly 4 characters.
    private fun checkValidate(showTips: Boolean): Boolean {
        if (!checkPhone(showTips))
            return false
        ed_code.text.toString().also {
            if (TextUtils.isEmpty(it) || 4 != it.length) {
                if (showTips)
                    showError("请输入正确的验证码")
                return false
            }
        }
        return true
    }

    // The timer runs 60 seconds with 1-second ticks. The label shows whole remaining seconds, so
    // 59400 ms reads "59s". The button stays disabled until onFinish restores the label.
    private val downTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_getcode.text = "${millisUntilFinished / 1000}s"
            tv_getcode.isEnabled = false
        }

        override fun onFinish() {
            tv_getcode.text = "获取验证码"
            tv_getcode.isEnabled = true
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from touching the views of a destroyed activity.
        downTimer?.cancel()
    }

    // Every click here comes through singleClick, registered in initView.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_account_close -> {
                ed_account.text.clear()
            }
            R.id.iv_code_close -> {
                ed_code.text.clear()
            }
            (R.id.tv_getcode) -> {
                Tracker.trackView(
                    v,
                    mapOf("eventId" to "C201120005")  //获取验证码
                )
                // A code is requested only when the phone passes the length check; otherwise
                // checkPhone shows its tip.
                if (checkPhone(true)) {
                    showProgressDialog()
                    viewModel.getCode(getMobile())
                }
            }
            (R.id.tv_login) -> {
                Tracker.trackView(
                    v,
                    mapOf("eventId" to "C201120007")  //立即登录
                )
                // The dialog opened here is hidden by appTokenObserver once login succeeds and the
                // token request answers.
                showProgressDialog()
                viewModel.login(getMobile(), getCode())
            }
            (R.id.tv_no_code) -> {
                showNoCodeTips()
            }
        }
    }

    // The dialog is built on first use and reused on later clicks.
    private var noCodeDialog: NoCodeDialog? = null

    private fun showNoCodeTips() {
        noCodeDialog?.let {
            it.show()
        } ?: let {
            noCodeDialog = this@LoginActivity.let {
                NoCodeDialog(it)
            }.also {
                it.show()
            }
        }
    }

    // Removes the spaces that the formatting watcher inserts, so the server gets digits only.
    fun getMobile() = ed_account.text.toString().replace(" ", "")


    fun getCode() = ed_code.text.toString()

    private fun toAgreeMent() {
        // fromLogin is set to true for the agreement screen. The agree request itself is sent only
        // when an event on event_agreement arrives.
        val bundle = Bundle().apply {
            putBoolean("fromLogin", true)
        }
        XCRouter.getInstance()
            .startUri(
                this, RouterJump.getRouteURL(
                    "/ageenment"
                ), bundle
            )

    }

}

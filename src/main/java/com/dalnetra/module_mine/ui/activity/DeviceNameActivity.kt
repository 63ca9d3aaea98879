/*
 * Edits the current device's alias. initData fills name_edit with the stored alias and wires the
 * commit button, which sends non-empty text with the device id via updateDeviceAlias. On a
 * successful response the callback copies the field's text into the current device, stores it as
 * JSON under "device_model", shows success and closes the page.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R

import retrofit2.Call
import retrofit2.Response

@RouterUri(path = ["/user/device/name"])
class DeviceNameActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.mine_device_name_page
    }

    override fun initData(params: Bundle?) {
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // The button is disabled for a second after each click to ignore repeated taps
        findViewById<TextView>(R.id.commit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                val deviceNameEdit = findViewById<EditText>(R.id.name_edit)
                val deviceName = deviceNameEdit.text.toString()
                // Only an exactly empty string is rejected; whitespace-only text is sent.
                if (deviceName.isEmpty()) {
                    showToast("请输入名称")
                } else {
                    // With no current device, nothing is sent and no message is shown.
                    getCurDevice()?.let {
                        val deviceId = it.device_id
                        IFlyHome.updateDeviceAlias(deviceId, deviceName, responseCallback())
                    }
                }
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })
        getCurDevice()?.let {
            findViewById<EditText>(R.id.name_edit).setText(it.alias)
        }
    }


    fun responseCallback() = object : ResponseCallback {
        override fun onFailure(call: Call<String?>, t: Throwable) {
            showError("修改失败")
        }

        override fun onResponse(response: Response<String?>) {
            if (response.isSuccessful) {
                getCurDevice()?.let {
                    // The alias stored locally is the field's text when the response arrives, not
                    // a copy taken when the request was sent.
                    val deviceNameEdit = findViewById<EditText>(R.id.name_edit)
                    it.alias = deviceNameEdit.text.toString()
                    SPUtils.putData("device_model", JSON.toJSONString(it))
                }
                showSuccess("修改成功")
                // The page closes only on success; after a failure it stays open so the user can
                // retry.
                finish()
            } else {
                showError("修改失败")
            }
        }
    }
}

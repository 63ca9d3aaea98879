/*
 * Shows one bound device's details (alias, zone, online state, music binding and firmware version)
 * and lets the user rename it, change its zone or unbind it. The device comes in the launch bundle
 * under "device". initView fills the views from it, and getDevices later swaps in the matching
 * entry from a fresh device list, both on create and on every onStart. A sticky event bus
 * subscription keeps the online label in step with status events for the same device_id.
 * Successful edits update the in-memory device and, when it is the stored current device, rewrite
 * its JSON under "device_model".
 */
package com.dalnetra.module_mine.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.KeyBordUtils
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.dialog.DeviceLocationDialog
import com.dalnetra.module_base.dialog.TipsDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.DeviceLocationBean
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.DeviceVersionListener
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDeviceId
import com.dalnetra.module_base.utils.getDeviceVersion
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.api.UserApi
import com.dalnetra.module_mine.bean.UnbindBean
import kotlinx.android.synthetic.main.mine_device_info_page.*
import retrofit2.Call
import retrofit2.Response

@RouterUri(path = ["/user/device/info"])
class DeviceInfoActivity : XActivity<XViewModel>(), OnItemClickListener<DeviceLocationBean> {

    /**
     * Rebuilt on each showLocationDialog call, with this activity as its item listener.
     */
    private var locationDialog: DeviceLocationDialog? = null

    /**
     * Created on the first unbind prompt and reused after that.
     */
    private var tipsDialog: TipsDialog? = null

    /**
     * Latest list from getDevices. It stays null until the first callback arrives, and unBind
     * reads it to choose the next current device.
     */
    private var devices: DeviceModel? = null

    /**
     * Starts as the bundle's device. getDevice may replace it with an equal entry from the fetched
     * list, and every view and edit works on whichever instance it holds.
     */
    var curDevice: DeviceModel.DeviceBean? = null

    override fun initLayoutId(): Int = R.layout.mine_device_info_page

    override fun initData(params: Bundle?) {
        // The cast is to a non-null type, so a null bundle or a missing "device" entry throws
        // here.
        curDevice = params?.get("device") as DeviceModel.DeviceBean
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // Sticky observation also delivers the last event posted before this screen subscribed.
        // Events whose device_id differs from curDevice are ignored.
        LiveEventBus.get("event_device_status_change", DeviceStatusBean::class.java)
            .observeSticky(this, object : Observer<DeviceStatusBean> {
                override fun onChanged(t: DeviceStatusBean) {
                    if (curDevice?.device_id == t.data?.device_id) {
                        // Only "online" or "offline" is written back, and setUserData treats every
                        // value other than "offline" as connected.
                        val status = if (t.onLine) "online" else "offline"
                        curDevice?.status = status
                        val connect = "offline" != status
                        iv_online.isSelected = connect
                        tv_online.isSelected = connect
                        if (connect) {
                            tv_online.text = "在线"
                        } else {
                            tv_online.text = "离线"
                        }
                    }
                }

            })
    }

    override fun initView() {
        super.initView()
        // getVersion and setUserData run on the bundle's device first. getDevice answers
        // asynchronously and may call setUserData again with the list's copy.
        getVersion()
        setUserData()
        getDevice()
        title_bar.setTitle("设备信息")
        title_bar.setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })

        iv_edit.setOnClickListener {
            // Every click handler follows this pattern: disable the view, act, then re-enable it
            // after 1000 ms so rapid repeat taps are dropped.
            iv_edit.isClickable = false
            modifyBegin()
            iv_edit.postDelayed(Runnable { iv_edit.isClickable = true }, 1000)
        }

        iv_done.setOnClickListener {
            iv_done.isClickable = false
            modifyEnd()
            iv_done.postDelayed(Runnable { iv_done.isClickable = true }, 1000)
        }
        tv_location.setOnClickListener {
            tv_location.isClickable = false
            showLocationDialog()
            tv_location.postDelayed(Runnable { tv_location.isClickable = true }, 1000)
        }
        music_item.setOnClickListener {
            music_item.isClickable = false
            // bind_btn is visible only when setUserData found music not enabled. In that case the
            // music redirect_url opens in a web page; otherwise the music profile route opens.
            if (bind_btn.visibility == View.VISIBLE) {
                RouterJump.toWebIFly(this@DeviceInfoActivity, curDevice?.music?.redirect_url)
            } else {
                XCRouter.getInstance().startUri(
                    this@DeviceInfoActivity,
                    RouterJump.getRouteURL("/user/music/profile")
                )
            }
            music_item.postDelayed(Runnable { music_item.isClickable = true }, 1000)
        }
        connect_item.setOnClickListener {
            connect_item.isClickable = false
            val bundle = Bundle()
            // canBack is passed as true to the bind guide from here. unBind's fallback calls
            // toBindGuide with true as well.
            bundle.putBoolean("canBack", true)
            XCRouter.getInstance().startUri(
                this@DeviceInfoActivity,
                RouterJump.getRouteURL("/bind_guide"),
                bundle
            );
            connect_item.postDelayed(Runnable { connect_item.isClickable = true }, 1000)
        }

        unbind_btn.setOnClickListener {
            unbind_btn.isClickable = false
            showUnbindTips()
            unbind_btn.postDelayed(Runnable { unbind_btn.isClickable = true }, 1000)
        }
    }

    private fun getVersion() {
        // Nothing is requested when there is no device or its device_id is null. Only the success
        // callback is handled, so on failure tv_version keeps whatever text it had.
        curDevice?.let {
            it.device_id?.let {
                getDeviceVersion(it, object : DeviceVersionListener {
                    override fun success(version: String) {
                        tv_version.text = "固件版本号：${version}"
                    }
                })
            }
        }
    }

    fun modifyBegin() {
        frame_edit.visibility = View.VISIBLE
        tv_name.visibility = View.INVISIBLE
        iv_edit.visibility = View.GONE
        ed_name.setText(tv_name.text)
        ed_name.requestFocus()
        // The cursor goes to the end of the copied name but never past index 20. A 25-character
        // name puts the cursor at 20; an 8-character one puts it at 8.
        var len = tv_name.text.length
        if (len >= 20) len = 20
        ed_name.setSelection(len)
        KeyBordUtils.showSoftKeyboard(ed_name)
    }

    fun modifyEnd() {
        val name = ed_name.text.toString()
        // Only an empty string is rejected here, and no request is sent for it.
        if (name.isEmpty()) {
            showToast("请输入名称")
            return
        }
        // curDevice must be non-null here, or the !! throws before any request.
        IFlyHome.updateDeviceAlias(curDevice!!.device_id, name, object : ResponseCallback {
            override fun onFailure(call: Call<String>, t: Throwable) {
                showError("修改失败")
            }

            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    // The alias changes in memory first, so later unbind prompts and saves use the
                    // new name.
                    curDevice!!.alias = name
                    // When the edited device is the current one, it is saved under "device_model" so
                    // the stored copy keeps the new alias.
                    if (getCurDeviceId() == curDevice!!.device_id) SPUtils.putData(
                        "device_model",
                        JSON.toJSONString(curDevice)
                    )
                    frame_edit.visibility = View.GONE
                    tv_name.visibility = View.VISIBLE
                    iv_edit.visibility = View.VISIBLE
                    // The text is copied from ed_name before ed_name is cleared on the next line.
                    // Reversing the two would blank the shown name.
                    tv_name.text = ed_name.text
                    ed_name.setText("")
                    KeyBordUtils.hideSoftKeyboard(ed_name)
                } else {
                    showError("修改失败")
                }
            }

        })
    }

    private fun getDevice() {
        getDevices(object : DevicesCallback {
            // onSuccess is the only callback implemented. On failure both devices and curDevice
            // keep their previous values.
            override fun onSuccess(model: DeviceModel) {
                devices = model
                devices?.user_devices?.forEach {
                    // Matching uses DeviceBean's equals. The list's instance, with its fresh
                    // status, zone and music fields, then becomes curDevice.
                    if (curDevice == it) {
                        curDevice = it
                        setUserData()
                    }
                }
            }
        })
    }

    private fun setUserData() {
        curDevice?.let {
            // Empty or null curDevice leaves every view unchanged; otherwise all fields are read
            // from the current instance.
            tv_location.text = curDevice?.zone
            tv_name.text = curDevice?.alias
            val connect = "offline" != curDevice?.status
            iv_online.isSelected = connect
            tv_online.isSelected = connect
            if (connect) {
                tv_online.text = "在线"
            } else {
                tv_online.text = "离线"
            }
            // music is dereferenced directly, so a device without music data would throw here.
            if (curDevice!!.music.isEnable) {
                bind_name.visibility = View.VISIBLE
                bind_btn.visibility = View.GONE
            } else {
                bind_name.visibility = View.GONE
                bind_btn.visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading on each start refreshes the views after returning from the music, web or bind
        // guide screens.
        getDevice()
    }

    /**
     * 获取位置信息
     */
    open fun showLocationDialog() {
        locationDialog = DeviceLocationDialog(this, this)
        locationDialog?.show()
        // The current zone text is handed to the dialog after show().
        locationDialog?.setLocation(tv_location.text.toString())
    }

    /**
     * 显示解绑提示语
     */
    open fun showUnbindTips() {
        // The dialog is built once and reused. Its title is set anew each time, with the current
        // alias.
        if (tipsDialog != null) {
            tipsDialog?.show()
            tipsDialog?.setTitle("确定解除设备\"${curDevice?.alias}\"与账号的绑定关系吗？")
            return
        }
        tipsDialog = TipsDialog(this)
        // The left button is labelled for unbinding and starts unBind. The right handler adds no
        // action.
        tipsDialog?.setOnDialogClick(object : TipsDialog.OnDialogClick {
            override fun onLeftClick() {
                unBind()
            }

            override fun onRightClick() {

            }
        })
        tipsDialog?.show()
        tipsDialog?.setTitle("确定解除设备\"${curDevice?.alias}\"与账号的绑定关系吗？")
        tipsDialog?.setDes("解除后设备信息将无法同步")
        tipsDialog?.setLeftText("解除绑定")
        tipsDialog?.setRightText("取消")
    }

    private fun unBind() {
        if (curDevice != null) {
            IFlyHome.deleteUserDevice(curDevice!!.device_id, object : ResponseCallback {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    showError("解除绑定失败")
                }

                override fun onResponse(response: Response<String>) {
                    if (response.isSuccessful) {
                        // The service id is device_id with the client_id prefix and one separator
                        // character removed. For client_id "abc" and device_id "abc.123",
                        // substring(4) gives "123". A device_id shorter than client_id plus one
                        // throws.
                        unBindService(
                            curDevice!!.device_id.substring(
                                curDevice!!.client_id.length + 1,
                                curDevice!!.device_id.length
                            )
                        )
                        // With two or more devices, the first list entry that is not this device
                        // becomes current. If index 0 is this device, index 1 is chosen. The
                        // service is then restarted and the screen closes.
                        val model = devices
                        if (model != null && model.user_devices.size > 1) {
                            if (model.user_devices[0] != curDevice) {
                                saveCurDevice(model.user_devices[0])
                            } else {
                                saveCurDevice(model.user_devices[1])
                            }
                            startIflyosService(this@DeviceInfoActivity)
                            finish()
                        } else {
                            // When the list is missing or this is the only device, the bind guide
                            // opens and both stored keys are cleared. This activity is not
                            // finished on this path.
                            RouterJump.toBindGuide(this@DeviceInfoActivity, true)
                            SPUtils.removeKey("device_model")
                            SPUtils.removeKey("device_id")
                        }
                    } else {
                        showError("解除绑定失败")
                    }
                }

            })
        }
    }

    /**
     * Posts the stripped id as JSON to the app's own server. The empty SimpleCallback means its
     * result is not acted on.
     */
    private fun unBindService(deviceId: String) {
        val bean = UnbindBean(deviceId)
        RequestServer.getInstance().getApiService(UserApi::class.java).unBindDevice(
            "application/json",
            bean
        ).observe(object : SimpleCallback<CommonEntry<Boolean>>() {})
    }

    /**
     * 选择所在地区
     */
    override fun onItemClick(position: Int, view: View, item: DeviceLocationBean) {
        // The chosen location's name becomes the new zone.
        updateZone(item.name)
    }

    private fun updateZone(location: String) {
        curDevice?.let {
            IFlyHome.updateDeviceInfo(
                it.device_id,
                null,
                false,
                false,
                location,
                object : ResponseCallback {
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        showError("修改失败")
                    }

                    override fun onResponse(response: Response<String>) {
                        if (response.isSuccessful) {
                            // it is the device captured when the request started. Its zone is
                            // updated, and it is persisted only if it is still the stored current
                            // device.
                            it.zone = location
                            if (getCurDeviceId() == it.device_id) SPUtils.putData(
                                "device_model",
                                JSON.toJSONString(it)
                            )
                            tv_location.text = location
                            showSuccess("修改成功")
                        } else {
                            showError("修改失败")
                        }
                    }
                }
            )
        }
    }

    /**
     * Appending the current time in milliseconds makes every returned track name different.
     */
    override fun getTrackName(context: Context): String? =
        "C.00010.0.0." + System.currentTimeMillis()

    /**
     * The event id is the same fixed value on every call.
     */
    override fun getTrackProperties(context: Context): Map<String, Any>? = mapOf(
        "eventId" to "C201110010"
    )
}

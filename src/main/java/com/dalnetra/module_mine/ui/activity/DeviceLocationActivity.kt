/*
 * Lets the user choose which of four room rows the current device belongs to and saves that zone
 * through IFlyHome. initData wires the title bar, the commit button and the four rows, and then
 * getDeviceInfo reads the current device's zone and id and marks the matching row. Row clicks go
 * through onClick to setSelectedItem, which shows one radio image and rewrites `location`, the
 * state shared between selection and save. save sends `location` with the device id via
 * updateDeviceInfo. Only a successful response copies the zone into the current device and stores
 * it as JSON under "device_model".
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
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

@RouterUri(path = ["/user/device/location"])
class DeviceLocationActivity : XActivity<XViewModel>(), View.OnClickListener {

    /**
     * Stays null when getCurDevice returns null, and save then sends nothing.
     */
    private var deviceId: String? = null
    /**
     * Starts as the string that setSelectedItem(0) also writes, so with no current device a save
     * would carry the first row's zone.
     */
    private var location = "客厅"

    override fun initLayoutId(): Int {
        return R.layout.mine_device_location_page
    }

    override fun initData(params: Bundle?) {
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // Each click disables the view for a second to ignore repeated taps
        findViewById<TextView>(R.id.commit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                save()
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })

        // Each row uses the same one-second guard as the commit button and passes the view to the
        // activity's onClick, which maps its id to an index.
        findViewById<RelativeLayout>(R.id.living_room).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                this@DeviceLocationActivity.onClick(v)
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })
        findViewById<RelativeLayout>(R.id.bed_room).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                this@DeviceLocationActivity.onClick(v)
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })
        findViewById<RelativeLayout>(R.id.dining_room).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                this@DeviceLocationActivity.onClick(v)
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })
        findViewById<RelativeLayout>(R.id.study_room).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isClickable = false
                this@DeviceLocationActivity.onClick(v)
                v.postDelayed({ v.isClickable = true }, 1000)
            }
        })

        // Runs after the listeners are set and makes the initial selection; if there is no current
        // device, no radio is changed here.
        getDeviceInfo()
    }

    private fun getDeviceInfo() {
        getCurDevice()?.let {
            location = it.zone
            deviceId = it.device_id
            // The branch order differs from the index order (0 living_room, 1 bed_room, 2
            // dining_room, 3 study_room); a zone matching none of the four strings falls to index
            // 0, which also overwrites `location`, so a later save would send the first row's zone
            // instead of the unknown one.
            when (location) {
                "客厅" -> {
                    setSelectedItem(0)
                }

                "书房" -> {
                    setSelectedItem(3)
                }

                "卧室" -> {
                    setSelectedItem(1)
                }

                "餐厅" -> {
                    setSelectedItem(2)
                }

                else -> {
                    setSelectedItem(0)
                }
            }
        }
    }

    /**
     * Shows exactly one of the four radio images and sets `location` to that row's zone string; a
     * pos outside 0..3 changes neither the views nor `location`.
     */
    private fun setSelectedItem(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<ImageView>(R.id.living_room_radio).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.bed_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.dining_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.study_room_radio).visibility = View.GONE
                location = "客厅"
            }
            1 -> {
                findViewById<ImageView>(R.id.living_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.bed_room_radio).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.dining_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.study_room_radio).visibility = View.GONE
                location = "卧室"
            }
            2 -> {
                findViewById<ImageView>(R.id.living_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.bed_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.dining_room_radio).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.study_room_radio).visibility = View.GONE
                location = "餐厅"
            }
            3 -> {
                findViewById<ImageView>(R.id.living_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.bed_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.dining_room_radio).visibility = View.GONE
                findViewById<ImageView>(R.id.study_room_radio).visibility = View.VISIBLE
                location = "书房"
            }
        }
    }

    /**
     * Returns without any message when no device id was loaded; otherwise sends the currently
     * selected `location`, with the other arguments passed as fixed values.
     */
    fun save() {
        if (deviceId == null)
            return
        IFlyHome.updateDeviceInfo(deviceId!!, null, false, false, location, responseCallback())
    }

    /**
     * A new callback object is built for each save call.
     */
    private fun responseCallback() = object : ResponseCallback {
        override fun onFailure(call: Call<String?>, t: Throwable) {
            showError("修改失败")
        }

        override fun onResponse(response: Response<String?>) {
            if (response.isSuccessful) {
                // The in-memory device and the stored JSON are updated only after the server
                // accepts the change; if getCurDevice returns null here, nothing is stored but the
                // success message still shows.
                getCurDevice()?.let {
                    it.zone = location
                    SPUtils.putData("device_model", JSON.toJSONString(it))
                }
                showSuccess("修改成功")
            } else {
                showError("修改失败")
            }
        }
    }

    /**
     * A null view or an unknown id leaves the selection unchanged.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.living_room -> {
                setSelectedItem(0)
            }
            R.id.bed_room -> {
                setSelectedItem(1)
            }
            R.id.dining_room -> {
                setSelectedItem(2)
            }
            R.id.study_room -> {
                setSelectedItem(3)
            }
        }
    }

}

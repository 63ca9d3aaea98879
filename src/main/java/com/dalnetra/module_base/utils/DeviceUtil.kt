/*
 * Wraps IFlyHome SDK calls for devices, linked music accounts, user info, music state and firmware
 * version, and keeps their results in SPUtils preferences. Each network call reports back through
 * a callback interface. The device list and the firmware version fall back to the last cached copy
 * when the request or parsing fails. saveCurDevice writes the current device and its id together,
 * and they are read back separately. getMusicStatus depends on that stored id, so a device should
 * be saved first.
 */
package com.dalnetra.module_base.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceUserBean
import com.dalnetra.module_base.model.DeviceVersion
import com.dalnetra.module_base.model.MusicData
import com.dalnetra.module_base.model.MusicStatusBean
import retrofit2.Call
import retrofit2.Response

/**
 * Returns null when nothing has been saved; otherwise it parses the JSON stored by saveCurDevice
 * on every call, so each call yields a fresh object.
 */
fun getCurDevice(): DeviceModel.DeviceBean? {
    val json: String? = SPUtils.getData("device_model", "")
    if (json.isNullOrEmpty()) {
        return null
    }
    return JSON.parseObject(json, DeviceModel.DeviceBean::class.java)
}

/**
 * Reads storage again on each access; the JVM name keeps its getter from clashing with
 * getCurDevice, which would otherwise compile to the same method name.
 */
@get:JvmName("curDeviceValue") val curDevice get() = getCurDevice()

/**
 * Returns the id saved alongside the model, or an empty string when no device has been saved.
 */
fun getCurDeviceId(): String {
    return SPUtils.getData("device_id", "")
}

/**
 * Stores the whole bean and its id under separate keys, so getCurDeviceId needs no JSON parsing.
 */
fun saveCurDevice(item: DeviceModel.DeviceBean) {
    SPUtils.putData("device_model", JSON.toJSONString(item))
    SPUtils.putData("device_id", item.device_id)
}

/**
 * On network failure, the cached list from getCacheDevice is reported instead.
 */
fun getDevices(callback: DevicesCallback) {
    IFlyHome.getUserDevices(object : ResponseCallback {
        override fun onFailure(call: Call<String>, t: Throwable) {
            println(t.message)
            getCacheDevice(callback)
        }

        override fun onResponse(response: Response<String>) {
            println(response)
            try {
                val json = response.body()
                // Parsing comes before caching, so a body that throws while parsing never
                // overwrites the stored list, and the cached copy is served instead.
                val retBean = JSON.parseObject(json, DeviceModel::class.java)
                // The raw body is cached even when it lists no devices, so later getCacheDevice
                // calls also report failure.
                SPUtils.putData("devices", json)
                if (retBean.user_devices.isNotEmpty()) {
                    callback.onSuccess(retBean)
                } else {
                    callback.onFail()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getCacheDevice(callback)
            }
        }
    })
}

/**
 * Reports onFail when nothing is cached, when the cache does not parse, or when it lists no
 * devices.
 */
fun getCacheDevice(callback: DevicesCallback) {
    val json: String? = SPUtils.getData("devices", "")
    if (json.isNullOrEmpty()) {
        callback.onFail()
        return
    }
    try {
        val retBean = JSON.parseObject(json, DeviceModel::class.java)
        if (retBean.user_devices.isNotEmpty()) {
            callback.onSuccess(retBean)
        } else {
            callback.onFail()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        callback.onFail()
    }
}

/**
 * Reports binded only for the first account whose bind_type matches the checked value and whose
 * bind_phone equals the bound marker. The first match ends the scan. Every other outcome reports
 * noBind, including a network failure, an HTTP error or a missing accounts key.
 */
fun getBindMusic(callback: BindMusicCallback) {
    IFlyHome.getWebAccounts(object : ResponseCallback{
        override fun onFailure(call: Call<String>, t: Throwable) {
           callback.noBind()
        }

        override fun onResponse(response: Response<String>) {
            if (response.isSuccessful) {
                val jsonObject = JSONObject.parseObject(response.body())
                if (jsonObject.containsKey("accounts")) {
                    val array: JSONArray = jsonObject.getJSONArray("accounts")

                    for (cell in array) {
                        val bean = (cell as JSONObject)
                        if ("kugou" == bean.getString("bind_type") && bean.containsKey("bind_phone")
                                .and("已绑定" == bean.getString("bind_phone"))) {
                            //已绑定
                            callback.binded()
                            return
                        }
                    }
                    callback.noBind()
                } else {
                    callback.noBind()
                }
            } else {
                callback.noBind()
            }
        }
    })
}

/**
 * device user id
 */
fun getDeviceUserId(): String {
    // Stays empty until getDeviceUserInfo has succeeded at least once.
    return SPUtils.getData("device_userid", "")
}

/**
 * 爱音箱用户id
 */
fun getDeviceUserInfo() {
    // Network failures and parse errors are dropped silently, so getDeviceUserId keeps returning
    // the previously stored value, or an empty string.
    IFlyHome.getUserInfo(object : ResponseCallback {
        override fun onFailure(call: Call<String>, t: Throwable) {
        }

        override fun onResponse(response: Response<String>) {
            if (response.isSuccessful) {
                try {
                    val user: DeviceUserBean =
                        JSON.parseObject(response.body(), DeviceUserBean::class.java)
                    SPUtils.putData("device_userid", user.user_id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    })
}

fun getMusicStatus(listener: MusicStatusListener) {
    // Queries the device whose id saveCurDevice stored; if none was stored, the empty id is passed
    // to the SDK as it is.
    IFlyHome.getMusicControlState(getCurDeviceId(), object : ResponseCallback {
        override fun onFailure(call: Call<String>, t: Throwable) {
            listener.fail()
        }

        override fun onResponse(response: Response<String>) {
            if (response.isSuccessful) {
                try {
                    val result: MusicData =
                        JSON.parseObject(response.body(), MusicData::class.java)!!

                    // A missing body or a missing music_player throws at the !! operators, and the
                    // catch turns that into listener.fail.
                    val ret =
                        MusicStatusBean(null, null, result, result.music_player!!.playing)
                    listener.success(ret)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.fail()

                }
            } else {
                listener.fail()
            }
        }
    })
}

/**
 * A network failure, HTTP error, parse error or null firmware_version all fall back to the version
 * last cached for this device.
 */
fun getDeviceVersion(deviceId: String, listener: DeviceVersionListener) {
    IFlyHome.getDeviceDetail(deviceId, object : ResponseCallback {
        override fun onFailure(call: Call<String>, t: Throwable) {
            getDeviceCacheVersion(deviceId, listener)
        }

        override fun onResponse(response: Response<String>) {
            if (response.isSuccessful) {
                try {
                    val version: String? =
                        JSON.parseObject(response.body(), DeviceVersion::class.java).firmware_version
                    if (version != null) {
                        listener.success(version)
                        // Cached per device: deviceId "abc" is stored under "device_version_abc",
                        // so versions of different devices never mix.
                        SPUtils.putData("device_version_$deviceId", version)
                    } else {
                        getDeviceCacheVersion(deviceId, listener)
                    }
                } catch (e: Exception) {
                    getDeviceCacheVersion(deviceId, listener)
                }
            } else {
                getDeviceCacheVersion(deviceId, listener)
            }
        }
    })
}

fun getDeviceCacheVersion(deviceId: String, listener: DeviceVersionListener) {
    val version = SPUtils.getData("device_version_$deviceId", "");
    // An empty string, which is also the default for a missing key, means no version was ever
    // cached.
    if (version.length > 0) {
        listener.success(version)
    } else {
        listener.fail()
    }
}

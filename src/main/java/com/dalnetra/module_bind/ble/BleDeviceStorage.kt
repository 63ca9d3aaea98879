/*
 * Keeps one shared set of scanned Bluetooth devices, each paired with a client id, and notifies
 * registered listeners when the set changes. A device joins the set only once client info for its
 * id is known, either from an in-memory cache or after a successful getClientInfo request that
 * also fills the cache. Pending lookups are tracked so that repeated scan results do not start
 * duplicate requests. Listeners receive the live set itself.
 */
package com.dalnetra.module_bind.ble

import android.bluetooth.BluetoothDevice

import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.dalnetra.module_bind.bean.ClientInfo

import retrofit2.Call
import retrofit2.Response

object BleDeviceStorage {
    interface Callback {
        fun onDeviceCleared()
        fun onDeviceScanned(deviceInfos: HashSet<DeviceInfo>)
    }

    /**
     * Equality compares both device and clientId, so the same device reported with another
     * clientId counts as a separate entry.
     */
    data class DeviceInfo(val device: BluetoothDevice, val clientId: String)

    /**
     * Returned as-is to callers and listeners, so they see later additions and clears.
     */
    private val deviceInfoSet = HashSet<DeviceInfo>()

    private val clientInfoCache = HashMap<String, ClientInfo>()

    private val callbacks = HashSet<Callback>()

    // Devices whose client info is still being fetched
    private val requestingDeviceInfos = HashSet<DeviceInfo>()

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun getDeviceInfos(): HashSet<DeviceInfo> {
        return deviceInfoSet
    }

    fun addDevice(device: BluetoothDevice, clientId: String) {
        val deviceInfo = DeviceInfo(device, clientId)
        // A second scan of the same device and id while its lookup is pending returns here, so
        // only one request is made.
        if (requestingDeviceInfos.contains(deviceInfo)) {
            return
        } else {
            if (deviceInfoSet.contains(deviceInfo)) {
                return
            }
        }
        // With the id already cached, the device is added and listeners are notified at once,
        // without a request.
        if (clientInfoCache[clientId] != null) {
            if (!deviceInfoSet.contains(deviceInfo)) {
                deviceInfoSet.add(deviceInfo)
            }
            callbacks.forEach {
                it.onDeviceScanned(deviceInfoSet)
            }
        } else {
            requestingDeviceInfos.add(deviceInfo)
            IFlyHome.getClientInfo(clientId, object : ResponseCallback {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    // On failure only the pending mark is dropped, so a later scan of the device
                    // retries the lookup.
                    requestingDeviceInfos.remove(deviceInfo)
                }

                override fun onResponse(response: Response<String>) {
                    if (response.isSuccessful) {
                        val info = Gson().fromJson(response.body(), ClientInfo::class.java)
                        clientInfoCache[clientId] = info
                        deviceInfoSet.add(deviceInfo)
                        callbacks.forEach {
                            it.onDeviceScanned(deviceInfoSet)
                        }
                    }
                    // Also runs after an unsuccessful response, which leaves the device out of the
                    // set and its id uncached.
                    requestingDeviceInfos.remove(deviceInfo)
                }
            })
        }
    }

    /**
     * On a cache hit onReceived runs immediately; otherwise it runs only after a successful
     * response, and the fetched info is not cached here.
     */
    fun getClientInfo(clientId: String, onReceived: (clientInfo: ClientInfo) -> Unit) {
        clientInfoCache[clientId]?.apply {
            onReceived(this)
        } ?: IFlyHome.getClientInfo(clientId, object : ResponseCallback {
            override fun onFailure(call: Call<String>, t: Throwable) {}

            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    val info = Gson().fromJson(response.body(), ClientInfo::class.java)
                    onReceived(info)
                }
            }
        })
    }

    /**
     * Leaves the client info cache intact, so devices scanned again with a cached id reappear
     * without a request.
     */
    fun clear(notify: Boolean = true) {
        deviceInfoSet.clear()
        if (notify) {
            callbacks.forEach {
                it.onDeviceCleared()
            }
        }
    }
}

/*
 * Manages one BLE connection to a setup device. Building an instance through connectDevice
 * enqueues a connection with retries and starts a 5-second keep-alive loop on its own handler
 * thread. When the GATT session finds the expected service, the matching characteristic is stored,
 * set to write without response, and subscribed for notifications. Each send method then writes
 * text to that characteristic, or reports REASON_DEVICE_NOT_SUPPORTED through its fail callback
 * when none is held. Library connection events are logged and forwarded to an optional Callback,
 * and destroy() stops the keep-alive loop, quits the handler thread and drops the listener.
 */
package com.dalnetra.module_bind.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.dalnetra.module_base.net.RequestServer
import java.util.UUID
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.callback.DataSentCallback
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.error.GattError

/**
 * The constructor is private, so instances come only from connectDevice, and building one starts
 * the connection in init.
 */
class LeSetupManager2 private constructor(context: Context, val device: BluetoothDevice, callback: Callback? = null) :
    BleManager<BleManagerCallbacks>(context) {

    companion object {
        private const val TAG = "LeSetupManager2"

        /**
         * Service UUID looked up during discovery; if it is absent, the device counts as
         * unsupported.
         */
        internal val IFLYOS_SETUP_SERVICE = UUID.fromString("00001ff9-0000-1000-8000-00805f9b34fb")
        /**
         * The single characteristic used for reads, writes and notifications.
         */
        internal val IFLYOS_SETUP_REQUEST = UUID.fromString("00001ffa-0000-1000-8000-00805f9b34fb")

        // 心跳包数据
        private const val KEEP_ALIVE = "keep-alive"

        // 连接设备
        fun connectDevice(context: Context, device: BluetoothDevice, listener: Callback? = null): LeSetupManager2 {
            // Returns at once; connection progress arrives later through the listener.
            return LeSetupManager2(context, device, listener)
        }

    }

    /**
     * Every library callback has an empty body, so subclasses override only the events they need.
     * onDeviceConnectFailed is an extra hook, called only when the enqueued connect finally fails.
     */
    open class Callback : BleManagerCallbacks {
        override fun onDeviceConnecting(device: BluetoothDevice) {

        }

        override fun onDeviceReady(device: BluetoothDevice) {

        }

        override fun onLinkLossOccurred(device: BluetoothDevice) {

        }

        override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {

        }

        override fun onDeviceNotSupported(device: BluetoothDevice) {

        }

        override fun onBonded(device: BluetoothDevice) {

        }

        override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {

        }

        override fun onBondingFailed(device: BluetoothDevice) {

        }

        override fun onDeviceConnected(device: BluetoothDevice) {
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
        }

        override fun onBondingRequired(device: BluetoothDevice) {
        }

        /**
         * 连接设备失败
         */
        open fun onDeviceConnectFailed(device: BluetoothDevice, status: Int) {

        }

        override fun onDeviceDisconnecting(device: BluetoothDevice) {
        }

    }


    /**
     * Set during service discovery and cleared on disconnect and in destroy. A null value is what
     * makes the send methods fail with REASON_DEVICE_NOT_SUPPORTED.
     */
    private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Checked by the keep-alive runnable before it reschedules itself.
     */
    private var isDestroyed: Boolean = false
    private var listener: Callback? = null
    /**
     * Bound to the HandlerThread created in init, so keep-alive passes run there and not on the
     * caller's thread.
     */
    private var handler: Handler? = null

    /**
     * Runs every 5000 ms. Each pass writes the text "keep-alive" only while connected with a
     * characteristic, but it keeps rescheduling while disconnected, so sending resumes after a
     * reconnect.
     */
    private val keepAliveRunnable = object : Runnable {

        override fun run() {
            if (isConnected && characteristic != null) {
                Data.opCode(2)
                writeCharacteristic(characteristic, Data.from(KEEP_ALIVE)).with { device, data ->
                }.done {
                }.fail { device, status ->
                    Log.w(TAG, "SEND keep-alive failed, status: $status, ${GattError.parse(status)}")
                }.enqueue()
            }

            // destroy sets isDestroyed before removeCallbacks, so a pass that is already running
            // does not post itself again.
            if (!isDestroyed) {
                handler?.postDelayed(this, 5000)
            }
        }
    }

    // 1. 初始化 Services：
    // 2. 设备就绪的回调确认：
    private val gattCallback = object : BleManagerGattCallback() {

        // 1. 初始化 Services：
        // 1.1. 设置 MTU(获取与设备可传输数据的大小)
        override fun initialize() {
            // 517 is the largest ATT MTU the Bluetooth spec allows; the peer may agree to less,
            // and the agreed value is logged.
            requestMtu(517).with{ device, mtu ->
                Log.d(TAG, "Mtu changed: $mtu")
            }.enqueue()
        }

        // 2. 设备就绪的回调确认：
        // 2.1. 断开时清空特征
        override fun onDeviceDisconnected() {
            // Clearing the field makes later sends fail at once instead of writing to a stale
            // characteristic.
            characteristic = null
        }

        // 2.2. 执行的第一步，寻找Service
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            // 2.3. 获取指定Service
            val service = gatt.getService(IFLYOS_SETUP_SERVICE)
            Log.w(TAG, "Try to get service, isMatchService: ${service != null}")
            // 2.4. 如果获取不到 isMatchService= false , 如果获取到就为true
            if (service != null) {
                // 2.5. 获取指定Characteristic
                characteristic = service.getCharacteristic(IFLYOS_SETUP_REQUEST)
                // Writes use no-response mode, so the peer sends no acknowledgement for each one.
                characteristic?.writeType =
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                Log.w(TAG, "Try to get service, isMatchCharacteristic: ${characteristic != null}")
                // 2.6. 这个用于监听，每当接收到数据时，会回调
                setNotificationCallback(characteristic).with(DataReceivedCallback { device, data ->
                    if (data.value == null || data.value!!.isEmpty()) {
                        Log.d(TAG, "NotificationCallback, data: null")
                    } else {
                        // Notification bytes are decoded as text with the platform default
                        // charset.
                        Log.d(TAG, "NotificationCallback, data: ${String(data.value!!)}")
                    }

                })

                // 2.7. 这个使能，能够开启接收信息
                enableNotifications(characteristic).with(DataSentCallback { device, data ->
                    if (data.value == null || data.value!!.isEmpty()) {
                        Log.d(TAG, "enableNotifications, data: null")
                    } else {
                        Log.d(TAG, "enableNotifications, data: ${String(data.value!!)}")
                    }
                }).fail { device, status ->
                    Log.w(TAG, "enableNotifications failed: ${GattError.parse(status)}")
                }.enqueue()
                // Returns true only when both the service and the characteristic were found. A
                // false result leads the library to report the device as not supported.
                return characteristic != null
            } else {
                return false
            }
        }

        // 写入BLE设备返回结果
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Calling super keeps the library's own write handling running.
            super.onCharacteristicWrite(gatt, characteristic)
            val data = characteristic.value
            println(data)
        }

        // 读取BLE设备返回结果
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicRead(gatt, characteristic)
            val data = characteristic.value
            println(data)
        }
    }

    /**
     * 子类覆写定制GATT会话
     */
    override fun getGattCallback(): BleManagerGattCallback {
        // The library obtains the session handler through this method, and the same gattCallback
        // instance is returned every time.
        return gattCallback
    }

    /**
     * 读取设备ID
     */
    fun readDeviceIdSync(
        with: DataReceivedCallback = DataReceivedCallback { _, _ -> },
        fail: FailCallback = FailCallback { _, _ -> }
    ) {
        // The read is enqueued, so the value arrives later in with. Without a characteristic, fail
        // is called at once with device and REASON_DEVICE_NOT_SUPPORTED.
        characteristic?.let { char ->
            readCharacteristic(char)
                .with(with)
                .fail(fail)
                .enqueue()
        }
            ?: fail.onRequestFailed(device, FailCallback.REASON_DEVICE_NOT_SUPPORTED)
    }

    /**
     * 发送停止配网
     */
    fun sendDisconnect(
        with: DataSentCallback = DataSentCallback { _, _ -> },
        fail: FailCallback = FailCallback { _, _ -> }
    ) {
        // Writes the literal text "disconnect" to the device; the BLE link itself is not closed
        // here.
        characteristic?.let { char ->
            writeCharacteristic(char, Data.from("disconnect"))
                .with(with)
                .fail(fail)
                .enqueue()
        }
            ?: fail.onRequestFailed(device, FailCallback.REASON_DEVICE_NOT_SUPPORTED)
    }

    /**
     * 发送测试数据
     */
    fun sendTestData(
        text: String,
        with: DataSentCallback = DataSentCallback { _, _ -> },
        fail: FailCallback = FailCallback { _, _ -> }
    ) {
        // Sends the text unchanged after Data.from encodes it.
        characteristic?.let { char ->
            writeCharacteristic(char, Data.from(text))
                .with(with)
                .fail(fail)
                .enqueue()
        }
            ?: fail.onRequestFailed(device, FailCallback.REASON_DEVICE_NOT_SUPPORTED)
    }

    /**
     * 去配网
     */
    fun setupData(
        ssid: String,
        password: String?,
        code: String,
        userId: String,
        with: DataSentCallback = DataSentCallback { _, _ -> },
        fail: FailCallback = FailCallback { _, _ -> }
    ) {
        if (characteristic != null) {
            // Builds three newline-separated lines. For example, ssid "Home", a null password,
            // code "A1" and userId "42" give "id Home\npwd \ncode A1*42*" followed by the base
            // URL, so a missing password yields an empty pwd line.
            val jsonBinds =
                "id $ssid\npwd ${if (password.isNullOrEmpty()) "" else password}\ncode $code*$userId*${RequestServer.getBaseUrl()}"
            writeCharacteristic(characteristic, Data.from(jsonBinds))
                .with(with)
                .fail(fail)
                .enqueue()
        } else {
            fail.onRequestFailed(device, FailCallback.REASON_DEVICE_NOT_SUPPORTED)
        }
    }

    fun refreshBleDeviceCache(): Request {
        // The Request is returned without being enqueued here, so the caller must enqueue it.
        return refreshDeviceCache()
    }

    /**
     * 链接设备
     */
    init {
        this.listener = callback

        // A dedicated thread keeps keep-alive timing off the caller's thread; its looper is quit
        // only in destroy.
        val thread = HandlerThread("")
        thread.start()
        handler = Handler(thread.looper)
        // The first keep-alive is posted before connecting, so early passes only reschedule until
        // the device is connected.
        handler?.postDelayed(keepAliveRunnable, 5000)

        // Each event is logged and then forwarded. After destroy sets listener to null, events are
        // still logged but no longer forwarded.
        setGattCallbacks(object : BleManagerCallbacks {

            override fun onDeviceConnecting(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceConnecting")
                listener?.onDeviceConnecting(device)
            }

            override fun onDeviceReady(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceReady")
                listener?.onDeviceReady(device)
            }

            override fun onLinkLossOccurred(device: BluetoothDevice) {
                Log.d(TAG, "onLinkLossOccurred")
                listener?.onLinkLossOccurred(device)
            }

            override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                Log.d(TAG, "onError, message: $message, errorCode: $errorCode")
                listener?.onError(device, message, errorCode)
            }

            override fun onDeviceNotSupported(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceNotSupported")
                listener?.onDeviceNotSupported(device)
            }

            override fun onBonded(device: BluetoothDevice) {
                Log.d(TAG, "onBonded")
                listener?.onBonded(device)
            }

            override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
                Log.d(TAG, "onServicesDiscovered, optionalServicesFound: $optionalServicesFound")
                listener?.onServicesDiscovered(device, optionalServicesFound)
            }

            override fun onBondingFailed(device: BluetoothDevice) {
                Log.d(TAG, "onBondingFailed")
                listener?.onBondingFailed(device)
            }

            override fun onDeviceConnected(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceConnected")
                listener?.onDeviceConnected(device)

            }

            override fun onDeviceDisconnected(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceDisconnected")
                listener?.onDeviceDisconnected(device)
            }

            override fun onBondingRequired(device: BluetoothDevice) {
                Log.d(TAG, "onBondingRequired")
                listener?.onBondingRequired(device)
            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                Log.d(TAG, "onDeviceDisconnecting")
                listener?.onDeviceDisconnecting(device)
            }
        })

        Log.d(TAG, "Try to connect device{name=${device.name} address=${device.address}}")

        // Retries up to 10 times, 200 ms apart. Only when every attempt fails does
        // onDeviceConnectFailed reach the listener.
        connect(device).retry(10, 200).done { device ->
            Log.d(TAG, "connect success")
        }
            .fail { device, status ->
                Log.d(TAG, "BLE connect failed, status: $status, ${GattError.parse(status)}")
                listener?.onDeviceConnectFailed(device, status)
            }
            .enqueue()
    }

    /**
     * Stops the keep-alive loop and the handler thread but does not itself disconnect the BLE
     * link.
     */
    fun destroy() {
        isDestroyed = true
        listener = null
        characteristic = null

        handler?.removeCallbacks(keepAliveRunnable)
        // quitSafely lets messages that are already due run before the thread ends.
        handler?.looper?.quitSafely()
    }


}

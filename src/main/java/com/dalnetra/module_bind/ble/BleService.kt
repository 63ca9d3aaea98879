/*
 * Runs an Android service that scans for BLE devices advertising the setup service UUID of
 * LeSetupManager2, connects to one of them, reads its device id and passes Wi-Fi setup data to it,
 * reporting each step by broadcast. Callers send commands as intent actions, which onStartCommand
 * dispatches; bound clients get the service itself through BleServiceBinder. isScanning keeps
 * startScan and stopScan paired on the one scanCallback, and manager holds the current connection,
 * replaced on each connect. serviceDiscovered and needDeviceId defer a device id request until
 * service discovery has finished. A Bluetooth-off broadcast clears the found devices and resets
 * the scan state.
 */
package com.dalnetra.module_bind.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.os.ParcelUuid
import android.util.Log
import android.util.SparseArray

import androidx.core.content.PermissionChecker

import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.callback.SuccessCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class BleService : Service() {
    /**
     * Bound clients reach this service instance through BleServiceBinder.service and can call its
     * public methods directly.
     */
    private val binder = BleServiceBinder(this)

    /**
     * True from a startScan that passed its checks until stopScan, or until the receiver sees
     * Bluetooth turn off.
     */
    private var isScanning = false

    /**
     * Read-only view of the flag, so callers can check it but only this class changes it.
     */
    fun isScanning() = isScanning

    /**
     * A var because the scanner identifies a scan by its callback object: stopScan must pass the
     * same instance that startScan registered, and a new one is made after Bluetooth turns off.
     */
    private var scanCallback: ScanCallback = generateScanCallback()

    /**
     * Null until the first ACTION_CONNECT; afterwards it holds the latest connection, and every
     * manager?. call before then does nothing.
     */
    internal var manager: LeSetupManager2? = null

    /**
     * needDeviceId records a device id request that arrived before discovery; serviceDiscovered is
     * true only between onServicesDiscovered and the next connect or disconnect.
     */
    private var needDeviceId = false
    private var serviceDiscovered = false

    private val bleListener =
            object : LeSetupManager2.Callback() {
                override fun onDeviceConnected(device: BluetoothDevice) {
                    super.onDeviceConnected(device)
                    // Reset on each new connection, so a device id request waits for this
                    // connection's discovery instead of using an earlier one.
                    serviceDiscovered = false
                    sendBroadcast(Intent(ACTION_DEVICE_CONNECTED).apply {
                        putExtra(
                                EXTRA_DEVICE,
                                device
                        )
                    })
                }

                override fun onDeviceDisconnected(device: BluetoothDevice) {
                    super.onDeviceDisconnected(device)
                    // Cleared so that a later ACTION_REQUEST_DEVICE_ID is deferred, not read from
                    // a link that is gone.
                    serviceDiscovered = false
                    sendBroadcast(Intent(ACTION_DEVICE_DISCONNECTED).apply {
                        putExtra(
                                EXTRA_DEVICE,
                                device
                        )
                    })
                }

                override fun onServicesDiscovered(
                        device: BluetoothDevice,
                        optionalServicesFound: Boolean
                ) {
                    serviceDiscovered = true
                    // A request that arrived before discovery finished only set needDeviceId. It
                    // is served here, once the services can be read, and only once.
                    if (needDeviceId) {
                        needDeviceId = false
                        requestDeviceId()
                    }
                    super.onServicesDiscovered(
                            device,
                            optionalServicesFound
                    )
                }

                override fun onDeviceConnectFailed(device: BluetoothDevice, status: Int) {
                    super.onDeviceConnectFailed(device, status)
                    // The failure broadcast carries both the status code under EXTRA_REASON and
                    // the device, so a receiver can tell which connect attempt failed.
                    sendBroadcast(Intent(ACTION_DEVICE_CONNECT_FAILED).apply {
                        putExtra(
                                EXTRA_REASON,
                                status
                        )
                    }.apply { putExtra(EXTRA_DEVICE, device) })
                }
            }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * Only STATE_OFF is acted on; other adapter states and any other actions are ignored.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    when (state) {
                        BluetoothAdapter.STATE_OFF -> {
                            // The stored devices are dropped and isScanning is cleared without
                            // calling stopScan, and a new callback replaces the old one, so the
                            // next startScan begins from a clean state.
                            BleDeviceStorage.clear()
                            isScanning = false
                            scanCallback = generateScanCallback()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // Registered for the whole service lifetime and unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter)
    }

    /**
     * Null when no manager exists yet, so a caller can tell "no connection attempted" apart from
     * false.
     */
    val isConnected: Boolean?
        get() {
            return manager?.isConnected
        }

    /**
     * True if either the network or the GPS location provider is on; only when both are off is the
     * check failed.
     */
    private fun isLocationEnable(context: Context): Boolean {
        val locationManager = context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val networkLocationEnabled = locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
        )
        val gpsLocationEnabled = locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER
        )
        return networkLocationEnabled || gpsLocationEnabled
    }

    /**
     * Checks in order that the adapter is enabled, that location is on and that fine location is
     * granted; the first check that fails logs its reason and returns false.
     */
    private fun hasReady(): Boolean {
        val defaultAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!defaultAdapter.isEnabled) {
            Log.e(TAG, "Bluetooth is not enabled.")
            return false
        }

        val locationEnabled = isLocationEnable(this)
        if (!locationEnabled) {
            Log.e(TAG, "Location Service is not enabled.")
            return false
        }

        val enabled =
                PermissionChecker.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PermissionChecker.PERMISSION_GRANTED
        if (!enabled) {
            Log.e(TAG, "Location permission is not granted.")
            return false
        }

        return true
    }

    /**
     * Does nothing if the checks in hasReady fail or a scan is already running; the flag is set
     * before the scanner starts.
     */
    fun startScan() {
        if (!hasReady()) {
            return
        }
        if (isScanning) {
            Log.e(
                    TAG,
                    "Ble scanner already started"
            )
            return
        }
        isScanning = true

        // Low latency mode uses more power; a scan here is expected to run only while a caller
        // waits for devices.
        val settings =
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

        // Only advertisements with the LeSetupManager2 setup service UUID reach scanCallback.
        val filters = listOf(
                ScanFilter.Builder()
                        .setServiceUuid(
                                ParcelUuid(
                                        LeSetupManager2.IFLYOS_SETUP_SERVICE
                                )
                        )
                        .build()
        )

        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback)
    }

    /**
     * Applies the same guards as startScan, and then stops the scan with the very callback it was
     * started with.
     */
    fun stopScan() {
        if (!hasReady()) {
            return
        }
        if (!isScanning) {
            Log.e(
                    TAG,
                    "Ble scanner not started"
            )
            return
        }
        isScanning = false
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback)
    }

    private fun generateScanCallback() =
            object : ScanCallback() {
                override fun onScanFailed(errorCode: Int) {
                    super.onScanFailed(errorCode)
                    Log.e(
                            "Ble",
                            "onScanFailed: $errorCode"
                    )
                    // A failed scan also empties the stored device list, so receivers should not
                    // rely on earlier results.
                    BleDeviceStorage.clear()
                }

                @SuppressLint("MissingPermission")
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    super.onScanResult(
                            callbackType,
                            result
                    )
                    // manufacturerSpecificData maps a manufacturer id to its payload; the payload
                    // for the expected id is cast to ByteArray.
                    val sparseArray: SparseArray<out Any>? =
                            result.scanRecord?.manufacturerSpecificData
                    // 0xAAAA 厂商数据中携带 16 字节设备 UUID
                    val bytes =
                            sparseArray?.get(0xAAAA) as ByteArray?
                    if (bytes == null || bytes.size != 16) {
                        return
                    }
                    // Each accepted result is stored and broadcast with its device and UUID text;
                    // repeated advertisements from one device are each broadcast.
                    val intent = Intent()
                    intent.action = ACTION_DEVICE_FOUND
                    val uuid =
                            formatUUID(bytes2HexString(bytes))
                    BleDeviceStorage.addDevice(
                            result.device,
                            ""
                    )
                    intent.putExtra(EXTRA_DEVICE, result.device)
                    intent.putExtra(EXTRA_UUID, uuid)
                    sendBroadcast(intent)
                }
            }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first: 0x3F gives "3f"; for -1,
     * toInt() is -1, shr 4 keeps -1 and and 0xf yields 15, so "ff".
     */
    fun bytes2HexString(b: ByteArray): String {
        val ch = "0123456789abcdef".toByteArray()
        val bb = ByteArray(2 * b.size)
        for (i in b.indices) {
            bb[2 * i] = ch[b[i].toInt() shr 4 and 0xf]
            bb[2 * i + 1] = ch[b[i].toInt() and 0xf]
        }
        return String(bb)
    }

    /**
     * Splits 32 hex digits 8-4-4-4-12 with dashes: "00112233445566778899aabbccddeeff" becomes
     * "00112233-4455-6677-8899-aabbccddeeff"; input shorter than 32 characters throws
     * StringIndexOutOfBoundsException.
     */
    fun formatUUID(hexString: String): String {
        return hexString.substring(0, 8).plus("-").plus(hexString.substring(8, 12))
            .plus("-")
            .plus(hexString.substring(12, 16))
            .plus("-")
            .plus(hexString.substring(16, 20))
            .plus("-")
            .plus(hexString.substring(20, 32))
    }

    /**
     * Dispatches on the intent action; a null intent or an unknown action falls straight through
     * to super.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_SETUP -> {
                val ssid = intent.getStringExtra(EXTRA_SSID)
                val password = intent.getStringExtra(EXTRA_PASSWORD)
                val deviceCode = intent.getStringExtra(EXTRA_DEVICE_CODE)
                val user = intent.getStringExtra(EXTRA_USER_ID)
                // Does nothing if no device is connected yet; any missing extra is passed on as
                // null.
                manager?.setupData(ssid, password, deviceCode, user)
            }

            ACTION_START -> startScan()
            ACTION_STOP -> stopScan()
            ACTION_REQUEST_DEVICE_ID -> {
                // Read now if this connection's services are known, otherwise onServicesDiscovered
                // serves the request once discovery completes.
                if (serviceDiscovered) {
                    requestDeviceId()
                } else {
                    needDeviceId = true
                }
            }

            ACTION_CONNECT -> {
                val device: BluetoothDevice? =
                        intent.getParcelableExtra(EXTRA_DEVICE)
                // An intent without a device extra is ignored and the current connection is kept.
                if (device != null) {
                    if (manager != null) {
                        // The old connection is disconnected and destroyed before the new manager
                        // is made, so only one manager is active at a time.
                        manager?.disconnect()?.enqueue()
                        manager?.destroy()
                    }
                    manager =
                            LeSetupManager2.connectDevice(
                                    this,
                                    device,
                                    bleListener
                            )
                }
            }

            ACTION_DISCONNECT -> {
                // The stored devices are cleared right away, before the disconnect completes.
                BleDeviceStorage.clear()
                manager?.sendDisconnect()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * On success the bytes are decoded as UTF-8 and broadcast as EXTRA_DEVICE_ID; a null value
     * sends nothing.
     */
    @SuppressLint("MissingPermission")
    private fun requestDeviceId() {
        manager?.readDeviceIdSync(
                object : DataReceivedCallback {
                    override fun onDataReceived(device: BluetoothDevice, data: Data) {
                        val deviceId = data.value
                        if (deviceId != null) {
                            sendBroadcast(Intent(ACTION_DEVICE_ID_RECEIVED).apply {
                                putExtra(
                                        EXTRA_DEVICE_ID,
                                        String(deviceId)
                                )
                            })
                        }
                    }
                },
                object : FailCallback {
                    override fun onRequestFailed(device: BluetoothDevice, status: Int) {
                        Log.e(
                                TAG,
                                "Read device id failed, status: $status"
                        )
                        // REASON_DEVICE_NOT_SUPPORTED or status 1 refreshes the device cache and
                        // then reads once more; every other status is broadcast as
                        // ACTION_REQUEST_DEVICE_ID_FAILED with the status in EXTRA_REASON.
                        when (status) {
                            REASON_DEVICE_NOT_SUPPORTED,

                            1 -> {
                                // 刷新设备缓存后重新读取
                                manager?.refreshBleDeviceCache()?.done(
                                        object : SuccessCallback {
                                            override fun onRequestCompleted(it: BluetoothDevice) {
                                                // The retry starts only after the refresh completes
                                                // and passes no fail callback, so a second failure
                                                // sends no broadcast and is not retried.
                                                manager?.readDeviceIdSync(
                                                        object :
                                                                DataReceivedCallback {
                                                            override fun onDataReceived(
                                                                    device: BluetoothDevice,
                                                                    data: Data
                                                            ) {
                                                                val deviceId = data.value
                                                                if (deviceId != null) {
                                                                    sendBroadcast(Intent(ACTION_DEVICE_ID_RECEIVED).apply {
                                                                        putExtra(
                                                                                EXTRA_DEVICE_ID,
                                                                                String(deviceId)
                                                                        )
                                                                    })
                                                                }
                                                            }
                                                        }
                                                )
                                            }
                                        }
                                )?.enqueue()
                            }

                            else -> {
                                sendBroadcast(Intent(ACTION_REQUEST_DEVICE_ID_FAILED).apply {
                                    putExtra(
                                            EXTRA_REASON,
                                            status
                                    )
                                })
                            }
                        }
                    }
                }
            )
    }

    /**
     * Stops any running scan, releases the connection and unregisters the receiver; stopScan only
     * logs if no scan is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopScan()
        manager?.destroy()
        unregisterReceiver(mReceiver)
    }

    companion object {
        private const val TAG = "BleService"

        /**
         * Every action string below starts with this prefix, so they all share one namespace.
         */
        private const val ACTION_PREFIX = "com.iflytek.home.app.device.config.net.ble2.action"

        const val EXTRA_DEVICE = "extra_device"

        const val EXTRA_SSID = "extra_ssid"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_DEVICE_CODE = "extra_device_code"
        const val EXTRA_USER_ID = "extra_user_id"

        // 读取到的device id; 由本服务在连接到设备后发送此广播;
        const val ACTION_DEVICE_ID_RECEIVED = "$ACTION_PREFIX.DEVICE_ID_FOUND"
        const val EXTRA_DEVICE_ID = "extra_device_id"

        // 由前置页面通知本服务开始扫描
        const val ACTION_START = "$ACTION_PREFIX.START"

        // 由前置页面通知本服务停止扫描
        const val ACTION_STOP = "$ACTION_PREFIX.STOP"

        // 由本服务扫描到设备之后通知前置页面
        const val ACTION_DEVICE_FOUND = "$ACTION_PREFIX.DEVICE_FOUND"

        // 由本服务发送此广播通知前置页面扫描到的UUID
        const val EXTRA_UUID = "extra_uuid"

        // 请求连接到设备(设备需要从Intent中取出)
        const val ACTION_CONNECT = "$ACTION_PREFIX.CONNECT"

        // 设备已连接成功
        const val ACTION_DEVICE_CONNECTED = "$ACTION_PREFIX.DEVICE_CONNECTED"

        // 设备连接失败广播
        const val ACTION_DEVICE_CONNECT_FAILED = "$ACTION_PREFIX.DEVICE_CONNECT_FAILED"

        // 设备连接失败进一步的原因的errCode
        const val EXTRA_REASON = "extra_reason"

        /**
         * Negative reason codes sent under EXTRA_REASON; REASON_DEVICE_NOT_SUPPORTED is matched
         * against the FailCallback status in requestDeviceId.
         */
        const val REASON_DEVICE_DISCONNECTED = -1
        const val REASON_DEVICE_NOT_SUPPORTED = -2
        const val REASON_NULL_ATTRIBUTE = -3
        const val REASON_REQUEST_FAILED = -4
        const val REASON_TIMEOUT = -5
        const val REASON_VALIDATION = -6
        const val REASON_BLUETOOTH_DISABLED = -100

        // 设备连接错误的error code
        const val EXTRA_ERROR = "extra_error"

        // 发送给前置设备由于disconnect而导致的连接失败, extra中的设备为要失败的device
        const val ACTION_DEVICE_DISCONNECTED = "$ACTION_PREFIX.DEVICE_DISCONNECTED"

        // 通知单板断开连接
        const val ACTION_DISCONNECT = "$ACTION_PREFIX.DISCONNECT"

        // 通知单板进行配网
        const val ACTION_SETUP = "$ACTION_PREFIX.SETUP"

        // 配网失败
        const val ACTION_SETUP_FAILED = "$ACTION_PREFIX.SETUP_FAILED"

        // 请求 device id
        const val ACTION_REQUEST_DEVICE_ID = "$ACTION_PREFIX.REQUEST_DEVICE_ID"
        /**
         * Sent by requestDeviceId when the read fails with a status that is not refreshed and
         * retried, carrying that status under EXTRA_REASON.
         */
        const val ACTION_REQUEST_DEVICE_ID_FAILED =
                "$ACTION_PREFIX.REQUEST_DEVICE_ID_FAILED"
    }

    /**
     * Holds a direct reference to the service, so bound clients in the same process can call its
     * methods without IPC.
     */
    class BleServiceBinder(val service: BleService) : Binder()
}

/*
 * Gates BLE device binding behind three requirements (Bluetooth on, a location provider on,
 * fine-location permission) and then finds a device that can be set up. A permission dialog lists
 * each requirement and is re-checked on resume and after the Bluetooth prompt; leaving it while
 * anything is missing closes the screen. Tapping the add button starts a scan that keeps only
 * devices whose name contains "XE-Sound" and probes them one at a time in discovery order:
 * connect, find the setup service, enable notification and send the status request. A reply of "1"
 * opens "/wifi_list" with that device's address; any other reply or a failed connection moves to
 * the next device. The shared fields mBleDeviceList, checkIndex, checking, failBack and getBle
 * carry this probe state, and a 60-second coroutine ends a fruitless round with a no-device
 * dialog.
 */
package com.dalnetra.module_bind.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.core.content.PermissionChecker

import cn.zgy.permission.LDPermission
import cn.zgy.permission.PermissionResult

import com.example.module_bind.R
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.dialog.NoBleDialog
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_bind.bean.PermissionModel
import com.dalnetra.module_bind.ble2.BleConnectionHelper
import com.dalnetra.module_bind.ble2.BleDevice
import com.dalnetra.module_bind.ble2.BleScanHelper
import com.dalnetra.module_bind.ble2.checkStatusByte
import com.dalnetra.module_bind.ble2.mGattServiceList
import com.dalnetra.module_bind.ble2.realSend
import com.dalnetra.module_bind.ui.dialog.BindTipsDialog
import com.dalnetra.module_bind.ui.dialog.PermissionDialog
import com.dalnetra.tracker.Tracker

import java.util.UUID

import kotlinx.android.synthetic.main.module_bind_activity_permission.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RouterUri(path = ["/bind_permission"])
class PermissionActivity : XActivity<XViewModel>() {
    companion object {
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult, so each
         * must stay distinct from the others.
         */
        private const val REQUEST_PERMISSION_LOCATION_IN_SETTINGS = 10013
        private const val REQUEST_PERMISSION_LOCATION = 10014
        private const val REQUEST_ENABLE_BT = 10012//打开蓝牙服务
        private const val REQUEST_CODE_LOCATION_SETTINGS = 10011//打开位置服务
    }
    var bindTipsDialog: BindTipsDialog? = null
    private var noBleDialog : NoBleDialog? = null
    var permissionDialog : PermissionDialog? = null
    var scanJob: Job? = null
    var checkJob : Job? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBleScanHelper: BleScanHelper? = null
    /**
     * Holds devices in discovery order and is locked in addDevice; checkIndex points into it, so
     * clearing it must always go with resetting checkIndex to 0.
     */
    private val mBleDeviceList = ArrayList<BleDevice>()//所有搜到的设备播
    /**
     * Index of the device being probed; it rises by one on a failed connection or a reply other
     * than "1".
     */
    var checkIndex = 0
    /**
     * True while a probe is in flight, so addDevice only queues new devices instead of starting a
     * second connection.
     */
    var checking = false
    var failBack = false;
    /**
     * Set once a device replied "1"; later "1" replies are ignored until the next tap clears it.
     */
    var getBle = false
    var curBle:BleDevice? = null
    private var bleConnectionHelper: BleConnectionHelper? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private var mMacAddress = ""
    private var bleName = ""
    /**
     * Scan length in milliseconds given to startScanBle; it equals the 1 * 60 * 1000 ms wait in
     * scanTimeOut.
     */
    private var mScanTime = 60000
    private var progressAnim: Animatable? = null
    private var logoAnim: Animatable? = null



    override fun initLayoutId(): Int {
        return R.layout.module_bind_activity_permission
    }

    /**
     * Any component posting "event_close_permissionActivity" closes this screen; the activity is
     * the lifecycle owner, so observation stops with it.
     */
    override fun initViewObservable() {
        super.initViewObservable()
        LiveEventBus.get("event_close_permissionActivity", Void::class.java).observe(this, {
            finish()
        })
    }

    override fun initView() {
        requestPermission()
        title_bar.setLeftClickListener {
           onBackPressed()
        }
        initGif_logo()
        initGif()
        frame_add.setOnClickListener {
            // The button is disabled for 1000 ms and re-enabled by postDelayed, so a double tap
            // cannot start two scans.
            it.isClickable = false
            Tracker.trackView(it, mapOf(Pair("eventId", "C201120009")))
            lin_loading.visibility = View.VISIBLE
            frame_add.visibility = View.GONE
            // The Animatable stays null until Fresco has loaded the image; in that case
            // onFinalImageSet starts it later instead.
            if (logoAnim != null && !logoAnim!!.isRunning) {
                logoAnim!!.start()
            }
            if (progressAnim != null && !progressAnim!!.isRunning) {
                progressAnim!!.start()
            }
            initBluetoothScan()
            startScan()
            // Clearing getBle and the probe state lets this new round navigate again after an
            // earlier success.
            getBle = false
            resetStatus()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
        tv_tips.setOnClickListener {
            it.isClickable = false
            showTips()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
    }

    /**
     * Loads a local drawable through the resource scheme, with the resource id as path, and with
     * autoplay off; the listener keeps the Animatable so the click handler and resetView can start
     * and stop it.
     */
    private fun initGif_logo() {
        val uri: Uri = Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(R.drawable.icon_logo_bg.toString())
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(false)
            .setControllerListener(object : BaseControllerListener<Any>() {
                override fun onFinalImageSet(id: String, imageInfo: Any?, anim: Animatable?) {
                    logoAnim = anim
                    if (logoAnim != null) logoAnim?.start()
                }
            })
            .build()
        iv_logo_gif.controller = controller
    }

    /**
     * Same pattern as initGif_logo for the loading animation, storing it in progressAnim.
     */
    private fun initGif() {
        val uri: Uri = Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(R.drawable.gif_loading.toString())
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(false)
            .setControllerListener(object : BaseControllerListener<Any>() {
                override fun onFinalImageSet(id: String, imageInfo: Any?, anim: Animatable?) {
                    progressAnim = anim
                    if (progressAnim != null) progressAnim?.start()
                }
            })
            .build()
        iv_loading.controller = controller
    }

    //初始化蓝牙参数
    internal fun initBluetoothScan() {
        // The scanner is built only once; later taps reuse it and its listener.
        if (mBleScanHelper == null) {
            val mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            mBluetoothAdapter = mBluetoothManager.adapter//api>18
            mBleScanHelper = BleScanHelper(this)
            // The ScanFilter builder has no criteria set, so filtering happens by name in onNext,
            // and devices with a null name are dropped there.
            val filter = ScanFilter.Builder()
            mBleScanHelper?.addFilter(filter)
            mBleScanHelper?.setOnScanListener(object : BleScanHelper.onScanListener {
                override fun onNext(data: BleDevice) {
                    if (data.device.name!=null && data.device.name.contains("XE-Sound")) addDevice(data)
                }
                // End of scan is left to scanTimeOut instead of this callback.
                override fun onFinish() {

                }
            })
        }
    }

    //添加新扫描到的
    fun addDevice(data: BleDevice) {
        // Deduplicates by MAC address under the list lock; a repeat report of a known device
        // returns before probing logic runs.
        synchronized(mBleDeviceList) {
            for (i in 0 until mBleDeviceList.size) {
                if (data.device.address == mBleDeviceList[i].device.address) return
            }
            println("device=== ${data.device.address}")
            mBleDeviceList.add(data)
        }
        //开始配网
        if (!checking) {
            checkStatus()
        }
    }

    //跳转那个网络绑定
    private fun next(data: BleDevice) {
        // Records the chosen device, stops scanning, opens the Wi-Fi list with its address under
        // "address", and cancels the timeout job so the no-device dialog is not shown afterwards.
        getBle = true
        bleName=data.device.name
        mMacAddress = data.device.address

        println("${data.device.address + data.device.name}")
        mBleScanHelper?.stopScanBle()
        val bundle = Bundle()
        bundle.putString("address", mMacAddress)
        XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/wifi_list"), bundle)

        if (scanJob != null) scanJob?.cancel()
        resetView()
    }

    private fun resetView() {
        // Work is posted to the UI thread so callers off the main thread can restore the idle view
        // (logo hidden, loading hidden, add button visible, animations stopped).
        runOnUiThread {
            mBleScanHelper?.stopScanBle()
            iv_logo_gif.visibility = View.GONE
            lin_loading.visibility = View.INVISIBLE
            frame_add.visibility = View.VISIBLE
            if (logoAnim != null) logoAnim?.stop()
            if (progressAnim != null) progressAnim?.stop()
        }
    }

    //开始扫描
    internal fun startScan() {
        iv_logo_gif.visibility = View.VISIBLE
        // Starts the scan for mScanTime and arms the matching timeout.
        mBleScanHelper?.startScanBle(mScanTime)
        scanTimeOut()
    }

    private fun scanTimeOut() {
        // The delay runs in an IO context, then execution returns to Main to clear the probe list,
        // show the no-device dialog and restore the view; next() cancels this job first when a
        // device succeeds.
        scanJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(1 * 60 * 1000L)
            }
            mBleDeviceList.clear()
            checkIndex = 0
            showNoBleTips()
            resetView()
            scanJob?.cancelAndJoin()
        }
    }

    //没有扫描到蓝牙
    private fun showNoBleTips(){
        // The dialog is created once and reused; both click handlers are empty, so it only
        // informs.
        if(noBleDialog!=null)noBleDialog?.show()
        else{
            noBleDialog = NoBleDialog(this)
            noBleDialog?.setOnDialogClick(object : NoBleDialog.OnDialogClick{
                override fun onLeftClick() {

                }
                override fun onRightClcik() {
                }
            })
            noBleDialog?.show()
        }
    }

    private fun requestPermission() {
        // Asks for fine location through LDPermission's observable result; a grant dismisses the
        // dialog when all three requirements hold or refreshes its rows otherwise, and rationale
        // or denial closes the screen.
        val permission = LDPermission(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
        permission.observe(this, {
            when (it) {
                is PermissionResult.Grant -> {
                    if (hasReady()) {
                        permissionDialog?.dismiss()
                    } else {
                        permissionDialog?.updateData(generatePermissionArray())
                    }
                }
                is PermissionResult.Rationale -> {
                    finish()
                }
                is PermissionResult.Deny -> {
                    finish()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-checking here picks up changes made in system settings screens, including location
        // services, whose request code has no branch in onActivityResult.
        checkResult()
    }

    private fun checkResult() {
        // Shows or dismisses the dialog by hasReady; an existing dialog with unmet requirements is
        // shown again with refreshed rows.
        if (permissionDialog != null) {
            if (hasReady()) {
                permissionDialog?.dismiss()
            } else {
                showPermissionDialog()
            }
        } else {
            if (!hasReady()) {
                showPermissionDialog()
            }
        }
    }

    /**
     * True only when the default adapter is enabled, a network or GPS location provider is on, and
     * fine location is granted.
     */
    private fun hasReady(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled && isLocationEnable(this) && PermissionChecker.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Builds three rows in fixed order (Bluetooth, location permission, location service), each
     * carrying its current state and a click that requests it.
     */
    private fun generatePermissionArray(): ArrayList<PermissionModel> {
        return ArrayList<PermissionModel>().apply {
            add(
                PermissionModel(R.drawable.icon_ble,
                    "蓝牙",
                    BluetoothAdapter.getDefaultAdapter().isEnabled,
                    View.OnClickListener { requestTurnOnBluetooth() })
            )
            add(
                PermissionModel(R.drawable.icon_location,
                    "位置权限",
                    PermissionChecker.checkSelfPermission(
                        this@PermissionActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PermissionChecker.PERMISSION_GRANTED,
                    View.OnClickListener { requestPermission() })
            )
            add(
                PermissionModel(R.drawable.icon_location,
                    "位置服务",
                    isLocationEnable(this@PermissionActivity),
                    View.OnClickListener { setLocationService() })
            )
        }
    }

    private fun isLocationEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //网络定位
        val isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        //gps定位
        val isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Either provider counts as location being on.
        return isNetWorkProvider || isGpsProvider
    }

    private fun requestTurnOnBluetooth() {
        // System prompt to enable Bluetooth; the answer arrives in onActivityResult under
        // REQUEST_ENABLE_BT.
        startActivityForResult(
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
            REQUEST_ENABLE_BT
        )
    }

    private fun setLocationService() {
        startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            REQUEST_CODE_LOCATION_SETTINGS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Declining Bluetooth closes the screen; accepting only updates the dialog when permission
        // is already granted, otherwise onResume's checkResult handles it.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            } else if (resultCode == Activity.RESULT_OK) {
                if (PermissionChecker.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PermissionChecker.PERMISSION_GRANTED
                ) {
                    if (hasReady()) {
                        permissionDialog?.dismiss()
                    } else {
                        permissionDialog?.updateData(generatePermissionArray())
                    }
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_LOCATION_IN_SETTINGS) {
            if (PermissionChecker.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PermissionChecker.PERMISSION_GRANTED
            ) {
                if (hasReady()) {
                    permissionDialog?.dismiss()
                } else {
                    permissionDialog?.updateData(generatePermissionArray())
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog?.show()
        } else {
            // The dismiss listener nulls the field so the next call builds a fresh dialog, and
            // closes the screen if requirements are still unmet; a dismiss after all three hold
            // keeps the screen open.
            permissionDialog = PermissionDialog(this).also {
                it.setOnDismissListener { dialog ->
                    permissionDialog = null
                    if (!hasReady()) finish()
                }
            }
            permissionDialog?.show()
        }
        // Rows are refreshed every time, whether the dialog was reused or new.
        permissionDialog?.updateData(generatePermissionArray())
    }

    @SuppressLint("WrongConstant")
    internal fun  showTips() {
        // The tips dialog is created on first use and reused afterwards.
        if (bindTipsDialog!= null){
            bindTipsDialog?.show()
        }else{
            bindTipsDialog = BindTipsDialog(this)
            bindTipsDialog?.show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both jobs run in a scope not tied to this activity, so they are cancelled here along
        // with the scanner and connection helper.
        mBleScanHelper?.onDestroy()
        bleConnectionHelper?.onDestroy()
        bleConnectionHelper = null
        scanJob?.cancel()
        checkJob?.cancel()
    }

    fun checkStatus() {
        // Connects to the device at checkIndex if one exists; with 2 devices and checkIndex 2,
        // checking becomes false and the next addDevice restarts probing.
        if (mBleDeviceList.size > checkIndex) {
            curBle = mBleDeviceList[checkIndex]
            curBle?.let {
                connectBluetooth(it.device.address)
                checking = true
            }
        } else checking = false
    }

    fun initCharacteristic() {
        var bluetoothGattService: BluetoothGattService? = null
        // Iterates a shallow copy of the shared service list; when several services match, the
        // last one wins.
        val list: ArrayList<BluetoothGattService> = mGattServiceList.clone() as ArrayList<BluetoothGattService>
        for (i in list.indices) {
            if (list[i].uuid.toString() == BleActivity.IFLYOS_SETUP_SERVICE) {
                bluetoothGattService = list[i]
            }
        }
        // If the setup service or request characteristic is absent, nothing is sent and the probe
        // stays pending until a connection event arrives.
        if (bluetoothGattService != null) {
            characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleActivity.IFLYOS_SETUP_REQUEST))
            characteristic?.let {
                bleConnectionHelper?.setCharacteristicNotification(it)
                // The status request is sent after notification is enabled; the device's answer
                // comes back through characteristicChange.
                realSend(bleConnectionHelper, it, checkStatusByte)
            }
        }
    }

    private fun bleConnectionListener(): BleConnectionHelper.BleConnectionListener {
        // A fresh listener is attached for each connection; its callbacks drive the probe
        // sequence.
        return object : BleConnectionHelper.BleConnectionListener {
            override fun disConnection() {
                println("断开连接")
            }

            override fun onConnectionSuccess() {
                println("连接成功")
                // Clears failBack so a negative reply on this connection is acted on.
                failBack = false
            }

            override fun onConnectionFail() {
                println("连接失败")
                failBack = false
                // Skips the failed device and probes the next one in the list.
                checkIndex++
                bleConnectionHelper?.disConnection()
                checkStatus()
            }

            override fun discoveredServices() {
                println("发现服务")
                // Services are ready, so the status request can be sent.
                initCharacteristic()
            }

            override fun readCharacteristic(data: String) {

            }

            override fun writeCharacteristic(data: String) {

            }

            override fun characteristicChange(data: String) {
                println("finaldata === $data")
                // "1" marks a device that can be set up; after navigating, checkJob is cancelled,
                // the probe state is cleared and the listener removed so no more replies are
                // handled.
                if (data == "1") {
                    if (!getBle) {
                        curBle?.let {
                            next(it)
                            checkJob?.cancel()
                            resetStatus()
                            bleConnectionHelper?.removeBleConnectionListener()
                        }
                    }
                } else {
                    // Any other reply disconnects and probes the next device. failBack ignores
                    // further non-"1" replies until a connection success or failure clears it.
                    if (!failBack) {
                        failBack = true
                        println("不可以配网")
                        checkIndex++
                        bleConnectionHelper?.disConnection()
                        checking = false
                        bleConnectionHelper?.removeBleConnectionListener()
                        checkStatus()
                    }
                }
            }

            override fun readDescriptor(data: String) {

            }

            override fun writeDescriptor(data: String) {

            }
        }
    }

    private fun connectBluetooth(macAddress: String) {
        // Takes the helper from getInstance, reinitializes it for this address, attaches a new
        // listener and then connects.
        bleConnectionHelper = BleConnectionHelper.getInstance()
        bleConnectionHelper!!.initStatus(this, macAddress)
        bleConnectionHelper!!.setBleConnectionListener(bleConnectionListener())
        bleConnectionHelper!!.connection()
    }

    internal fun resetStatus() {
        // Clears only the probe list, index and in-flight flag; getBle and failBack are left
        // unchanged.
        checking = false
        mBleDeviceList.clear()
        checkIndex = 0
    }

    override fun getTrackName(context: Context): String? {
        // Appends the current time in milliseconds, so each call yields a different track name.
        return "C.00004.0.0." + System.currentTimeMillis();
    }

    override fun getTrackProperties(context: Context): Map<String, Any?>? {
        // Fixed event id reported with this screen's tracking.
        return mapOf(Pair("eventId", "C201110004"))
    }
}

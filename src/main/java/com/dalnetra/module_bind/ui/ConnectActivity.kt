/*
 * Runs the screen that puts a device on the network over Bluetooth and then waits for the server
 * to confirm the binding. BleService does the Bluetooth work and reports each step back through
 * broadcasts, which bleReceiver turns into the next command. The steps are: connect, read the
 * device id, get a device code through IFlyHome, then send SETUP with that code and the Wi-Fi name
 * and password. After SETUP, two loops run one after the other, each repeating every three
 * seconds: checkVerifiedResult until the server says the device is verified, then getUserDevices
 * until the user's device list is non-empty. Every failure path disconnects or stops these loops
 * through isCheckAble, and onDestroy cancels whatever is still scheduled.
 */
package com.dalnetra.module_bind.ui

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.example.module_bind.R
import com.google.gson.JsonParser
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_bind.BindApi
import com.dalnetra.module_bind.ble.BleDeviceStorage
import com.dalnetra.module_bind.ble.BleService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Response

/**
 *  设备连接
 */
@RouterUri(path = ["/connect"])
class ConnectActivity : XActivity<XViewModel>(), View.OnClickListener {
    /**
     * Built once by initAnimation; it only starts spinning when both clientId and device arrived
     * in the launch bundle.
     */
    var rotate: RotateAnimation? = null
    private var device: BluetoothDevice? = null
    /**
     * Must be non-null once DEVICE_ID_FOUND arrives, because that branch passes it to
     * getDeviceCode with !!.
     */
    private var clientId:String? =null
    private var wifiName:String? = null
    private var wifiPsw:String? = null
    /**
     * Taken from the device_code field of the getDeviceCode response and forwarded to BleService
     * with the SETUP action.
     */
    private var deviceCode:String? = null
    /**
     * Set when DEVICE_ID_FOUND arrives; checkVerifiedResult dereferences it with !!, and
     * getUserDevices matches it against the end of each device_id.
     */
    private var deviceId:String? = null
    /**
     * Holds the job most recently launched by getUserDevices, so onDestroy can cancel it.
     */
    var deviceJob: Job? = null
    var verifyJob: Job? = null
    /**
     * Becomes true only after a non-empty device list has been handled; the next scheduled
     * getUserDevices call then returns at once, which ends that loop.
     */
    var isgetted: Boolean =false
    /**
     * Cleared on every failure path and on a positive verification; while it is false, startCheck
     * schedules nothing.
     */
    var isCheckAble: Boolean =true

    override fun initLayoutId(): Int {
        return R.layout.module_bind_activity_connect
    }

    override fun initData(data: Bundle?) {
        // Each value is null when the bundle or its key is missing.
        device = data?.getParcelable("device")
        clientId = data?.getString("client_id")
        wifiName = data?.getString("wifi_name")
        wifiPsw = data?.getString("wifi_psw")

    }

    override fun initView() {
        super.initView()
        initAnimation()
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        // The button is disabled for one second around each tap, so quick repeated taps trigger
        // onClick only once.
        findViewById<TextView>(R.id.tv_retry).setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.tv_retry).isClickable = false
                this@ConnectActivity.onClick(findViewById<TextView>(R.id.tv_retry))
                findViewById<TextView>(R.id.tv_retry).postDelayed({
                    findViewById<TextView>(R.id.tv_retry).isClickable =true
                }, 1 * 1000L)

            }

        })
        // The Bluetooth connect and the spinner need both extras, but the receiver and the device
        // id request below run either way.
        if (clientId != null && device != null) {
            val intent = Intent(this, BleService::class.java)
            intent.action = "com.iflytek.home.app.device.config.net.ble2.action.CONNECT"
            intent.putExtra("extra_device", device)
            startService(intent)
            findViewById<ImageView>(R.id.iv_progress).startAnimation(rotate)
        }
        initReceiver()
        // Asks for the id straight away, in addition to the request sent when DEVICE_CONNECTED
        // arrives.
        requestDeviceId()
    }

    fun sendTestData(){
        val intent = Intent(this, BleService::class.java)
        intent.action = "com.iflytek.home.app.device.config.net.ble2.action.SETUP"
        startService(intent)
    }
    /**
     * Registered in initView and unregistered in onDestroy. On API 33 and above,
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private fun initReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.iflytek.home.app.device.config.net.ble2.action.DEVICE_CONNECTED")
        intentFilter.addAction("com.iflytek.home.app.device.config.net.ble2.action.DEVICE_CONNECT_FAILED")
        intentFilter.addAction("com.iflytek.home.app.device.config.net.ble2.action.DEVICE_ID_FOUND")
        intentFilter.addAction("com.iflytek.home.app.device.config.net.ble2.action.REQUEST_DEVICE_ID_FAILED")
        intentFilter.addAction("com.iflytek.home.app.device.config.net.ble2.action.DEVICE_DISCONNECTED")
        intentFilter.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(bleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(bleReceiver, intentFilter)
            }
        }
    }

    private val bleReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Each action BleService broadcasts is mapped here to the next command or to the failure
        // view. DEVICE_DISCONNECTED is received but does nothing.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.iflytek.home.app.device.config.net.ble2.action.DEVICE_CONNECTED" -> { // 设备连接成功后，再去主动查询设备ID
                    val i = Intent(context, BleService::class.java)
                    i.action = "com.iflytek.home.app.device.config.net.ble2.action.REQUEST_DEVICE_ID"
                    context.startService(i)
                }
                "com.iflytek.home.app.device.config.net.ble2.action.DEVICE_ID_FOUND" -> {
                    val deviceId = intent.getStringExtra("extra_device_id")
                    // An empty or missing id ends the BLE session and shows the failure view.
                    if (deviceId.isNullOrEmpty()) {
                        val it = Intent(context, BleService::class.java)
                        it.action = "com.iflytek.home.app.device.config.net.ble2.action.DISCONNECT"
                        context.startService(it)
                        showError(
                            "添加失败\n" +
                                    "无法从设备获取设备 id"
                        )
                        showFailView()
                        return
                    }
                    this@ConnectActivity.deviceId = deviceId
                    // Goes on to fetch the device code, which starts SETUP and the polling once it
                    // succeeds.
                    getDeviceCode(clientId!!, deviceId)
                }
                "com.iflytek.home.app.device.config.net.ble2.action.REQUEST_DEVICE_ID_FAILED" -> {
                    // Clears the stored device before telling the service to disconnect.
                    BleDeviceStorage.clear()
                    Log.w(
                        TAG,
                        "Request device id failed, status: ${
                            intent.getIntExtra(
                                "extra_reason", -1
                            )
                        }"
                    )
                    val i = Intent(context, BleService::class.java)
                    i.action = "com.iflytek.home.app.device.config.net.ble2.action.DISCONNECT"
                    context.startService(i)
                    showError(
                        "添加失败\n" +
                                "无法从设备获取设备 id"
                    )
                    showFailView()
                    isCheckAble =false
                }
                "com.iflytek.home.app.device.config.net.ble2.action.DEVICE_CONNECT_FAILED" -> {
                    BleDeviceStorage.clear()
                    // A missing extra reads as -1 and gets the generic message. REASON_TIMEOUT and
                    // 133 show the same text as the else branch, and only 255 shows a different
                    // one.
                    when (intent.getIntExtra("extra_reason", -1)) {
                        BleService.REASON_TIMEOUT, 133 -> showError(
                            "添加失败\n" +
                                    "设备连接时出现错误"
                        )
                        255 -> showError(
                            "添加失败\n" +
                                    "请靠近设备后尝试连接"
                        )
                        else -> showError(
                            "添加失败\n" +
                                    "设备连接时出现错误"
                        )
                    }
                    showFailView()
                    isCheckAble =false
                }
                "com.iflytek.home.app.device.config.net.ble2.action.DEVICE_DISCONNECTED" -> {
                }
            }
        }
    }

    private fun requestDeviceId() {
        val intent = Intent(this, BleService::class.java)
        intent.action = "com.iflytek.home.app.device.config.net.ble2.action.REQUEST_DEVICE_ID"
        startService(intent)
    }

    /**
     * Only a successful HTTP response moves on to SETUP. A non-success response disconnects from
     * the device, while onFailure only shows the error view and leaves the connection alone.
     */
    private fun getDeviceCode(clientId: String, deviceId: String) {
        IFlyHome.getDeviceCode(clientId, deviceId, object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    val parser = JsonParser()
                    deviceCode =
                        parser.parse(response.body()).asJsonObject["device_code"].asString
                    val intent = Intent(this@ConnectActivity, BleService::class.java)
                    intent.action = "com.iflytek.home.app.device.config.net.ble2.action.SETUP"
                    intent.putExtra("extra_device_code", deviceCode)
                    intent.putExtra("extra_ssid", wifiName)
                    intent.putExtra("extra_password", wifiPsw)
                    // The user id comes from stored preferences and falls back to the empty string
                    // when none is stored.
                    intent.putExtra("extra_user_id",  SPUtils.getData("userid", "") as String)
                    startService(intent)
                    // Verification polling starts only after the SETUP command has been handed to
                    // the service.
                    startCheck()
                } else {
                    val intent =
                        Intent(this@ConnectActivity, BleService::class.java)
                    intent.action = "com.iflytek.home.app.device.config.net.ble2.action.DISCONNECT"
                    startService(intent)
                    showError(
                        "添加失败\n" +
                                "设备连接时出现错误"
                    )
                    showFailView()
                    isCheckAble =false
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                showError(
                    "无法验证设备，请稍候重试"
                )
                showFailView()
                isCheckAble =false
            }
        })
    }

    //查询设备添加结果
    private fun startCheck() {
        // Once any failure or a successful verification clears the flag, pending or later calls
        // stop the loop here.
        if (!isCheckAble){
            return
        }
        // Waits three seconds off the main thread, then checks again on Main. For example, the
        // first check comes about 3 s after SETUP, and each negative answer or error adds another
        // 3 s plus the request time.
        verifyJob= CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3 * 1000L)
            }
            checkVerifiedResult()
        }
    }
    //检测已添加设备
    private fun checkVerifiedResult() {
        RequestServer.getInstance().getApiService(BindApi::class.java).checkVerifiedDevice("application/json", deviceId!!).observe(viewModel,object : SimpleCallback<CommonEntry<Boolean>>(){
            override fun onSuccess(response: CommonEntry<Boolean>?) {
                if(response!=null){
                    // A true entry ends verification and starts the device list polling. A false
                    // entry, a null response or an error all schedule another check.
                    if(response.entry){
                        isCheckAble =false
                        getUserDevices()
                    }else{
                        startCheck()
                    }
                }else{
                    startCheck()
                }
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                super.onError(e)
                startCheck()
            }


        })
    }
    //查询设备添加结果
    fun getUserDevices() {
        // Ends the device list loop once a result has been handled.
        if (isgetted) {
            return
        }
        val requestCallback: ResponseCallback = object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                println(response)
                try {
                    val deviceBean =
                        JSON.parseObject(response.body(), DeviceModel::class.java)

                    // An empty list returns without setting isgetted, so the call already
                    // scheduled below tries again.
                    if (deviceBean.user_devices.isEmpty()) {
                        return
                    }
                    showSuccess()
                    isgetted = true
                    // The device just bound is stored as the current device (the first one if
                    // none matches).
                    val bound = deviceBean.user_devices.firstOrNull { it.device_id.endsWith(".$deviceId") }
                        ?: deviceBean.user_devices[0]
                    // Both the whole chosen entry, as JSON, and its device_id are saved before
                    // moving to the main screen.
                    SPUtils.putData("device_model", JSON.toJSONString(bound))
                    SPUtils.putData("device_id", bound.device_id)
                    RouterJump.toMain(this@ConnectActivity)
                    this@ConnectActivity.finish()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                val resultMsg = t.message
                println(resultMsg)
            }
        }
        // Every call both sends the request and schedules the next call three seconds later,
        // whatever the response, so only isgetted or cancelling the job stops the loop.
        IFlyHome.getUserDevices(requestCallback)
        deviceJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3 * 1000L)
            }
            getUserDevices()
        }

    }
    /**
     * One full turn about the view's center every two seconds at constant speed, repeated until
     * onDestroy clears it.
     */
    private fun initAnimation() {
        if (rotate == null) {
            rotate = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate!!.setInterpolator(LinearInterpolator())
            rotate!!.setDuration(2 * 1000L)
            rotate!!.setRepeatCount(Animation.INFINITE)
            rotate!!.setFillAfter(true)
        }
    }

    /**
     * Hides the spinner and waiting text, shows the failure text and icon, and reveals the note
     * and retry button.
     */
    private fun showFailView() {
        findViewById<ImageView>(R.id.iv_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_waiting).visibility = View.GONE
        findViewById<TextView>(R.id.tv_result).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_result).text= ("联网失败")
        findViewById<TextView>(R.id.tv_result).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            R.drawable.bind_fail, 0, 0
        )
        findViewById<TextView>(R.id.tv_note).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
    }
    /**
     * Shows the result view with whatever text and icon the layout gives it, since nothing here
     * changes them.
     */
    private fun showSuccess() {
        findViewById<ImageView>(R.id.iv_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_waiting).visibility = View.GONE
        findViewById<TextView>(R.id.tv_result).visibility = View.VISIBLE
    }
    override fun onClick(v: View) {
        if (v.id == R.id.iv_back) {
            finish()
        } else if (v.id == R.id.tv_retry) {
            // Retry goes back to the /bind route and closes this screen, so the whole flow starts
            // over.
            XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/bind"))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the spinner, the broadcast receiver and both polling coroutines, so no callback
        // runs against a destroyed screen.
        findViewById<ImageView>(R.id.iv_progress).clearAnimation()
        unregisterReceiver(bleReceiver)
        deviceJob?.cancel()
        verifyJob?.cancel()
    }

    companion object {
        private const val TAG: String = "ConnectActivity"
    }
}

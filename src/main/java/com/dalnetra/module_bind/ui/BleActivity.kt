/*
 * Runs the Bluetooth step of device network setup, then waits for the cloud to list the new
 * device. Once the shared BleConnectionHelper has services, initCharacteristic finds the setup
 * characteristic, turns on notifications and writes the Wi-Fi name and password. The device's
 * notifications then drive characteristicChange, which sends a device code and, on a "3" reply,
 * starts confirm. confirm polls IFlyHome every 3 s until the code is confirmed; getDevices then
 * polls the user's device list until the device appears, saves it and opens the main screen.
 * bleStatus records how far the exchange has got, and connectFail or a 60 s timeout shows the
 * failure view.
 */
package com.dalnetra.module_bind.ui

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.example.module_bind.R
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_bind.ble2.BleConnectionHelper
import com.dalnetra.module_bind.ble2.BleEnum
import com.dalnetra.module_bind.ble2.ToastUtils
import com.dalnetra.module_bind.ble2.getSendCodeByte
import com.dalnetra.module_bind.ble2.getSendWifiByte
import com.dalnetra.module_bind.ble2.mGattServiceList
import com.dalnetra.module_bind.ble2.realSend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.util.UUID

@RouterUri(path = ["/bind_ble"])
class BleActivity : XActivity<XViewModel>() {

    private lateinit var mMacAddress: String
    private var bleConnectionHelper: BleConnectionHelper? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private lateinit var ssid: String
    private lateinit var psw: String
    var wifiJob: Job? = null
    var checkJob: Job? = null
    /**
     * Stage of the exchange. characteristicChange acts on single-value replies only in
     * DEVICECODE_SENDED, and onConnectionFail ignores drops in WAIT_RESULT, FAIL or
     * DEVICECODE_SENDED.
     */
    var bleStatus = BleEnum.INIT
    /**
     * Once fetched, this code is reused by later "clientId,deviceId" replies instead of asking
     * IFlyHome again; confirm requires it to be non-null.
     */
    var deviceCode: String? = null
    var clientId: String? = null
    var deviceId: String? = null
    var resultJob: Job? = null
    var getDeviceJob: Job? = null
    /**
     * Counts getDevices calls for the life of the activity and is never reset, so empty lists,
     * failures and parse errors all draw on the same budget.
     */
    var getDeviceTime = 0

    companion object {
        /**
         * The service is matched against UUID.toString(), which yields lowercase hex, so this
         * string must stay lowercase; the request UUID goes through UUID.fromString, which accepts
         * either case.
         */
        internal var IFLYOS_SETUP_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb"
        internal var IFLYOS_SETUP_REQUEST = "0000FFF4-0000-1000-8000-00805F9B34FB"
    }




    override fun getTrackName(context: Context): String? {
        // The current time in milliseconds is appended, so each opening gives a different tracking
        // name.
        return "C.00016.0.0." + System.currentTimeMillis()
    }

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110016")
    }




    override fun initLayoutId(): Int {
        return R.layout.module_bind_activity_ble
    }

    /**
     * A null bundle or missing keys give empty strings, so the lateinit fields are always set once
     * this has run and the Wi-Fi payload can be built from them.
     */
    override fun initData(params: Bundle?) {
        super.initData(params)
        if (null != params) {
            mMacAddress = params.getString("address", "")
            ssid = params.getString("ssid", "")
            psw = params.getString("psw", "")
        } else {
            mMacAddress = ""
            ssid = ""
            psw = ""
        }
    }

    override fun initView() {
        super.initView()
        initBluetooth()
        initGif_logo()
        initGif_loading()

        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    private fun initGif_logo() {
        // Both animations load from a drawable through Fresco's local resource scheme, with the
        // resource id as the path, and start playing as soon as they are loaded.
        val uri = Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(R.drawable.icon_logo_bg.toString())
            .build()
        val controller: DraweeController = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true) // 设置加载图片完成后是否直接进行播放
            .build()
        val draweeView: SimpleDraweeView = findViewById(R.id.iv_logo_gif)
        draweeView.controller = controller
    }

    private fun initGif_loading() {
        val uri = Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(R.drawable.gif_loading.toString())
            .build()
        val controller: DraweeController = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true) // 设置加载图片完成后是否直接进行播放
            .build()
        val draweeView: SimpleDraweeView = findViewById(R.id.iv_loading)
        draweeView.controller = controller
    }

    /**
     * Writes the credentials only once the characteristic has been found. After the device code
     * has gone out it writes nothing, so a second setup pass cannot restart the exchange.
     */
    fun sendWifi() {
        if (bleStatus == BleEnum.DEVICECODE_SENDED) {
            wifiJob?.cancel()
        } else {
            if (null != characteristic) {
                bleConnectionHelper.realSend(characteristic!!, getSendWifiByte(ssid, psw))
                bleStatus = BleEnum.WIFI_SENDED
            }
        }
    }

    fun initCharacteristic() {
        //检查超时
        checkTimeOut()
        //找到服务
        var getservice: BluetoothGattService? = null
        // If several entries share the setup UUID, the last one wins.
        for (service in mGattServiceList) {
            if (service.uuid.toString() == IFLYOS_SETUP_SERVICE) {
                getservice = service
            }
        }
        if (getservice != null) {
            //找到特征
            characteristic =
                getservice.getCharacteristic(UUID.fromString(IFLYOS_SETUP_REQUEST))
            //打开特征
            if (characteristic != null) {
                // Notifications are enabled before the credentials are written, so the device's
                // reply arrives through characteristicChange.
                bleConnectionHelper?.setCharacteristicNotification(characteristic!!)
                sendWifi()
            } else {
                System.out.println("characteristic为空")
            }
        } else {
            System.out.println("service为空")
        }


    }

    private fun initBluetooth() {
        // The helper is a shared instance, so a connection may already be up. In that case setup
        // starts at once from mGattServiceList; otherwise it waits for discoveredServices.
        bleConnectionHelper = BleConnectionHelper.getInstance()
        bleConnectionHelper!!.setBleConnectionListener(daqiBleConnectionListener())
        if (bleConnectionHelper!!.getConnected()){
            initCharacteristic()
        }
    }

    /**
     * Cancels every polling and timeout job so none of them touches the views or navigates after
     * the screen is gone; it also tears down the shared helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        bleConnectionHelper?.onDestroy()
        bleConnectionHelper = null
        wifiJob?.cancel()
        checkJob?.cancel()
        resultJob?.cancel()
        getDeviceJob?.cancel()
    }




    fun confirm() {
        // A reply that comes after onDestroy starts no new job.
        if (isDestroyed) return
        // Each try waits 3 s off the main thread, then asks whether deviceCode is confirmed. A
        // non-"0000" code, an HTTP error or a failure schedules another try with no limit of its
        // own; resultJob always holds the latest try so onDestroy can cancel it.
        resultJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3000)
            }
            IFlyHome.getDeviceConfirm(deviceCode!!, object : ResponseCallback {
                override fun onResponse(response: Response<String>) {
                    if (response.isSuccessful) {
                        // The body must be a JSON object with a string "code" field.
                        val element: JsonElement = JsonParser().parse(response.body())
                        val code = element.asJsonObject["code"]
                        if (code.asString == "0000") {
                            getDevices()
                            resultJob?.cancel()
                        } else {
                            confirm()
                        }
                    } else {
                        confirm()
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    confirm()
                }
            })
        }
    }

    fun getDevices() {
        if (isDestroyed) return
        // Eleven looks (about 33 s) without the bound device end in the failure view.
        if (getDeviceTime++ > 10) {
            connectFail("请检查网络")
            getDeviceJob?.cancel()
            return
        }
        getDeviceJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3000)
            }
            IFlyHome.getUserDevices(object : ResponseCallback {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    println(t.message)
                    getDevices()
                }

                override fun onResponse(response: Response<String>) {
                    println(response)
                    try {
                        // A body that fails to parse lands in the catch and is retried like any
                        // other miss.
                        val deviceModel =
                            JSON.parseObject(response.body(), DeviceModel::class.java)
                        val devices = deviceModel.user_devices
                        // An empty device list (the cloud has not listed the new device yet) is
                        // asked again 3 s later.
                        if (deviceModel.user_devices.isEmpty()) {
                            return getDevices()
                        }
                        for (device in devices) {
                            // The device's own client_id is joined with the id the device sent
                            // over Bluetooth: client_id "abc" and deviceId "123" match device_id
                            // "abc.123".
                            if (device.device_id == "${device.client_id}.${deviceId}") {
                                // The device is announced and saved as the current one before the
                                // service starts and the main screen opens. finish then leads to
                                // onDestroy, which cancels the timeout.
                                LiveEventBus.get<DeviceModel.DeviceBean>("event_switch_device")
                                    .post(device)
                                saveCurDevice(device)
                                startIflyosService(this@BleActivity)
                                RouterJump.toMain(this@BleActivity)
                                getDeviceJob?.cancel()
                                finish()
                                return
                            }
                        }
                        // A list without the new device is asked again, and this try also counts
                        // toward the limit.
                        getDevices()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        getDevices()
                    }
                }
            })
        }
    }


    private fun checkTimeOut() {
        // A second setup replaces the timeout rather than leaving the first one running.
        checkJob?.cancel()
        // The 60 s limit covers the rest of the setup, including confirm and device polling,
        // because only connectFail and onDestroy cancel it.
        checkJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(60000L)
            }
            connectFail("请检查网络")
            checkJob?.cancelAndJoin()
        }

    }

    /**
     * Receives the shared helper's callbacks: discoveredServices starts setup, and
     * characteristicChange carries the device's replies.
     */
    inner class daqiBleConnectionListener : BleConnectionHelper.BleConnectionListener {
        override fun onConnectionSuccess() {
            println("连接成功")
        }

        override fun onConnectionFail() {
            println("连接失败"
            )
            // A drop after the device code has gone out, or while waiting for the result, does not
            // end the flow; one after a failure keeps the first message.
            if (bleStatus != BleEnum.WAIT_RESULT && bleStatus != BleEnum.FAIL && bleStatus != BleEnum.DEVICECODE_SENDED) {
                connectFail("蓝牙已断开，请重新配网")
            }
        }

        override fun disConnection() {
            // Clears the shared service list so a later initCharacteristic can't pick services
            // from the old connection.
            mGattServiceList.clear()
            println("断开连接")
        }

        override fun discoveredServices() {
            println("发现服务")
            initCharacteristic()
            bleStatus = BleEnum.CONNECT
        }

        override fun readCharacteristic(data: String) {
            ToastUtils.showBottomToast(this@BleActivity, data)
        }

        override fun readDescriptor(data: String) {
            ToastUtils.showBottomToast(this@BleActivity, data)
        }

        override fun writeCharacteristic(data: String) {
        }

        override fun writeDescriptor(data: String) {
            ToastUtils.showBottomToast(this@BleActivity, data)
        }

        override fun characteristicChange(data: String) {
            println("finaldata === $data")
            // A reply with exactly two comma-separated fields carries the client id and device id:
            // "abc,123" gives clientId "abc" and deviceId "123". Any other reply is a single
            // status value.
            val split: List<String> = data.split(",")
            if (split.size == 2) {
                wifiJob?.cancel()
                clientId = split[0]
                deviceId = split[1]
                if (null != deviceCode) {
                    bleConnectionHelper.realSend(characteristic!!, getSendCodeByte(deviceCode!!))
                    bleStatus = BleEnum.DEVICECODE_SENDED
                } else {
                    IFlyHome.getDeviceCode(
                        clientId!!,
                        deviceId!!,
                        object : ResponseCallback {
                            override fun onResponse(response: Response<String>) {
                                if (response.isSuccessful) {

                                    val element: JsonElement = JsonParser().parse(response.body())
                                    // The response must carry a string device_code. It is cached
                                    // for later replies and for confirm.
                                    deviceCode = element.asJsonObject["device_code"].asString
                                    println("deviceCode==== $deviceCode")
                                    bleConnectionHelper.realSend(
                                        characteristic!!,
                                        getSendCodeByte(deviceCode!!)
                                    )
                                    bleStatus = BleEnum.DEVICECODE_SENDED
                                } else {
                                    connectFail("无法验证设备，请稍候重试")
                                }
                            }

                            override fun onFailure(call: Call<String>, t: Throwable) {
                                connectFail("无法验证设备，请稍候重试")
                            }
                        })
                }

            } else {
                println("response===" + data)
                // Status values count only after the device code has gone out: "1" reports a wrong
                // Wi-Fi password, "3" starts confirmation, and other values are ignored.
                if (bleStatus == BleEnum.DEVICECODE_SENDED) {
                    when (data) {
                        "1" -> connectFail("Wi-Fi密码错误，连接失败")
                        "3" -> {
                            confirm()
                            bleStatus = BleEnum.WAIT_RESULT
                        }
                    }
                }
            }
        }

    }



    /**
     * Called from Bluetooth and network callbacks and from the timeout. The view changes run on
     * Dispatchers.Main whatever thread calls this, and the state goes to FAIL first so
     * onConnectionFail shows nothing more.
     */
    fun connectFail(text: String) {
        bleStatus = BleEnum.FAIL
        // Nor does the timeout replace it later.
        checkJob?.cancel()

        CoroutineScope(Dispatchers.Main).launch {
            findViewById<TextView>(R.id.tv_waiting).setText(text)
            findViewById<SimpleDraweeView>(R.id.iv_loading).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_error).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_retry).setVisibility(View.VISIBLE)
            val view: View = findViewById<TextView>(R.id.tv_retry)
            // Retry closes the screen; clicks are blocked for 1 s so a double tap does not call
            // finish twice.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    view.setClickable(false)
                    finish()
                    view.postDelayed(Runnable { view.setClickable(true) }, 1000)
                }
            })
            findViewById<SimpleDraweeView>(R.id.iv_logo_gif).setVisibility(View.GONE)
        }

    }

}

/*
 * Binds a device to the home Wi-Fi network: a click fetches an auth code from the server, the
 * phone joins the device's own access point, and JSON is exchanged over a socket at the gateway
 * address. The device answers a timestamp with a client_id, then receives the home ssid, password
 * and auth code. A reply code of 1 moves the phone back to the home network and starts polling the
 * server every three seconds until the bind is reported, which opens the main screen.
 */
package com.dalnetra.module_bind_ap.ui.activity

import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_bind_ap.R
import com.dalnetra.module_bind_ap.WifiUtils.WifiUtils
import com.dalnetra.module_bind_ap.api.APBindApi
import com.dalnetra.module_bind_ap.bean.AuthCodeBean
import com.dalnetra.module_bind_ap.socket.Connect
import com.dalnetra.module_bind_ap.util.Utils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RouterUri(path = ["/bind_ap"])
class APBindActivity : XActivity<XViewModel>() {
    private var clientId:String?= null
    private var authCode:String?= null
    private var connect: Connect?= null
    var checkJob:Job? = null
    /**
     * Home network credentials, sent to the device in sendData and then joined by the phone
     * itself.
     */
    private var ssid = "示例wifi"
    private var psw = "YOUR_WIFI_PASSWORD"
    var readJob:Job?= null
    /**
     * The device's access point, joined with an empty password once the auth code arrives.
     */
    private var mediaSSID = "LA_001"

    /**
     * Sent as the client type in both the auth code request and every bind check.
     */
    var clientType = 1
    override fun initLayoutId(): Int {
        return R.layout.module_bind_ap_activity_bind
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = findViewById<TextView>(R.id.bind)
        // Ignore repeated clicks for one second
        next.setOnClickListener {
            next.isClickable = false
            getAuthCode(clientType)
            next.postDelayed({ next.isClickable = true }, 1000)
        }
    }

    fun getAuthCode(clientType: Int) {
        RequestServer.getInstance().getApiService(APBindApi::class.java)
            .getAuthCode("application/json",clientType)
            .observe(viewModel,object :SimpleCallback<CommonEntry<AuthCodeBean>>(){
                override fun onSuccess(t: CommonEntry<AuthCodeBean>) {
                    super.onSuccess(t)
                    // Stored before joining, because sendData and the polling check both read it
                    // later.
                    authCode = t.entry.authCode
                    connectWithWpa(mediaSSID,"")
                }
                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    showError("获取authCode失败")
                }
            })
    }



    /**
     * With no callback given, the Boolean overload of checkResult is picked, so only this first
     * join leads into the socket steps; the join times out after 40000 ms.
     */
    private fun connectWithWpa(ssid: String,psw:String, result: (Boolean) -> Unit = ::checkResult) {
        WifiUtils.withContext(applicationContext)
            .connectWith(ssid, psw)
            .setTimeout(40000)
            .onConnectionResult(result)
            .start()
    }

    private fun checkResult(isSuccess: Boolean) {
        if (isSuccess) {
            //开启接收线程
            initConnect()
        } else {
            showError("fail")
        }
    }

     private fun initConnect() {
         // A device that can't be reached or answers nothing or no JSON ends in the failure toast.
         readJob = CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> runOnUiThread { showError("fail") } }) {
             // Waits three seconds after joining, then treats the gateway address of the device's
             // access point as the device and connects on port 8080.
             delay(3000)
             val hostIp = Utils.getGateway(this@APBindActivity)
             connect = Connect(hostIp, 8080)
             if (connect != null) {
                 //连接到服务器
                 sendTimestamp()
             }
         }

    }
    private fun sendTimestamp(){
        val json = org.json.JSONObject()
        json.put("timestamp",System.currentTimeMillis())
        connect!!.sendMessage(json.toString())
        // The reply is parsed as JSON; without a client_id key the sequence stops here and no
        // message is shown.
        val message = connect!!.receiveMessage()
        val parseObject = JSONObject.parseObject(message)
        if(parseObject.containsKey("client_id")){
            clientId = parseObject.getString("client_id")
            sendData()
        }
    }

    private fun sendData() {
        val json = org.json.JSONObject()
        json.put("ssid",ssid)
        json.put("password",psw)
        json.put("auth_code",authCode)
        connect!!.sendMessage(json.toString())
        val message = connect!!.receiveMessage()
        val parseObject = JSONObject.parseObject(message)

        // Only code 1 moves on; any other code or a missing key ends the sequence without a
        // message.
        if(parseObject.containsKey("code")){
            val code = parseObject.getInteger("code")
            if(code == 1){
                readJob?.cancel()
                // The next steps run in a new Main scope, so cancelling readJob, the coroutine
                // running this code, does not stop them; the empty callback keeps the second join
                // from reopening the socket.
                CoroutineScope(Dispatchers.Main).launch {
                    //连接真实网络
                    connectWithWpa(ssid,psw) {}
                    //开启轮询
                    startCheck()
                }
            }
        }
    }

    private fun startCheck() {
        // Each round waits three seconds off the main thread, then asks the server; checkJob is
        // replaced every round, so onDestroy cancels only the latest.
        checkJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO){
                delay(3000)
            }
            checkResult()
        }
    }

    private fun checkResult() {
        // authCode and clientId are asserted non-null; getAuthCode and sendTimestamp set them
        // before polling starts.
        RequestServer.getInstance().getApiService(APBindApi::class.java)
            .checkBindResult("application/json",authCode!!,clientId!!,clientType)
            .observe(viewModel,object :SimpleCallback<CommonEntry<Boolean>>(){
                override fun onSuccess(t: CommonEntry<Boolean>) {
                    super.onSuccess(t)
                    // A false result and an error both schedule another round, so polling has no
                    // retry limit.
                    if(t.entry){
                        RouterJump.toMain(this@APBindActivity)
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

    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {

        }
        false
    })

    override fun onDestroy() {
        super.onDestroy()
        // Closes the device socket and cancels the read and poll coroutines when the screen is
        // destroyed.
        connect?.closeConnect()
        readJob?.cancel()
        checkJob?.cancel()
    }
}

/*
 * Scans for Wi-Fi networks, lists the 2.4 GHz ones by signal strength, and hands the chosen SSID
 * and password, plus a device address, to the BLE bind screen. initView registers WifiReceiver for
 * scan-result broadcasts and asks for fine location permission; a grant starts scanWifi. Each
 * broadcast refills wifiList and refreshes the adapter, then scan() queues another scan 30 seconds
 * later. wifiList is the same list object the adapter displays, so it is changed in place.
 * onDestroy unregisters the receiver and cancels the queued scan.
 */
package com.dalnetra.module_bind.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.zgy.permission.LDPermission
import cn.zgy.permission.PermissionResult

import com.drakeet.multitype.MultiTypeAdapter
import com.example.module_bind.R
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.sankuai.waimai.router.annotation.RouterUri
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_bind.wifiNoPassword
import com.dalnetra.module_bind.binder.WifiBinder
import com.dalnetra.module_bind.ui.dialog.WifiDialog

import kotlinx.android.synthetic.main.module_bind_activity_wifi_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RouterUri(path = ["/wifi_list"])
class WifiListActivity : XActivity<XViewModel>(), View.OnClickListener, OnItemClickListener<ScanResult>, OnRefreshListener {

    /**
     * Holds the "address" extra, or an empty string when there is no bundle or no such key. toBle
     * passes it on unchanged.
     */
    private lateinit var mMacAddress: String
    lateinit var adapter: MultiTypeAdapter
    lateinit var mainWifi: WifiManager
    lateinit var receiverWifi: WifiReceiver
    /**
     * The adapter holds this exact instance as its items, so the receiver clears and refills it
     * instead of assigning a new list.
     */
    var wifiList: ArrayList<ScanResult> = ArrayList()
    private var wifiDialog: WifiDialog? = null
    /**
     * Pending delayed rescan. It runs in a scope not tied to the lifecycle, so onDestroy has to
     * cancel it.
     */
    var wifiJob: Job? = null
    /**
     * Counts every startScan attempt, successful or not, and is never reset. Once it passes 5, a
     * failed start is no longer retried.
     */
    var times = 0

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110015")
    }

    override fun getTrackName(context: Context): String? {
        return "C.00015.0.0." + System.currentTimeMillis().toString()
    }

    override fun initLayoutId(): Int {
        return R.layout.module_bind_activity_wifi_list
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.let {
            mMacAddress = it.getString("address", "")
        } ?: run {
            mMacAddress = ""
        }
    }

    override fun initView() {
        super.initView()
        refreshlayout.setOnRefreshListener(this)
        // 设置返回
        title_bar.setLeftClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@WifiListActivity.onBackPressed()
            }
        })

        // Both mainWifi and the receiver must exist before requestPermission, because a grant
        // calls scanWifi, which uses mainWifi.
        mainWifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        receiverWifi = WifiReceiver()
        registerReceiver(
            receiverWifi,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        )

        requestPermission()

        initRecycleView()

        initGif()
    }


    private fun initGif() {
        val uri = Uri.Builder()
            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
            .path(
                R.drawable.gif_loading.toString()
            )
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true) //设置加载图片完成后是否直接进行播放
            .build()
        iv_loading.controller = controller
    }

    private fun showProgress(show: Boolean) {
        iv_loading.visibility = if (show) View.VISIBLE else View.GONE

    }

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(ScanResult::class.java, WifiBinder(this))
        adapter.items = wifiList
        recycleview.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiverWifi)
        wifiJob?.cancel()
    }

    private fun requestPermission() {
        // Only Grant starts a scan. Both Rationale and Deny close the screen.
        LDPermission(this).request(Manifest.permission.ACCESS_FINE_LOCATION).observe(this,
            Observer { result ->
                when (result) {
                    is PermissionResult.Grant -> {
                        // 权限申请通过
                        scanWifi()
                    }
                    is PermissionResult.Rationale -> {
                        // 权限申请未通过或拒绝.
                        finish()
                    }
                    is PermissionResult.Deny -> {
                        // 权限申请完全被拒绝
                        finish()
                    }
                }
            })
    }

    fun scan() {
        // The 30000 ms delay runs on IO, then scanWifi runs back on Main, where the launch
        // started.
        wifiJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(30000)
            }
            scanWifi()
        }
    }

    fun scanWifi() {

        // A successful start returns at once; results arrive later through WifiReceiver. A failed
        // start recurses: times goes 1, 2 and so on, and stops after the call where times is 6,
        // with the progress view still shown.
        showProgress(true)
        times++
        var started = mainWifi.startScan()
        if (started) {
            return
        } else {
            if (times <= 5) {

                scanWifi()
            }
        }


    }

    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            var activity = this@WifiListActivity
            // Ends the pull-to-refresh animation and hides the loading GIF before swapping in the
            // filtered list.
            activity.refreshlayout.finishRefresh()
            activity.showProgress(false)
            activity.wifiList.clear()

            val results = activity.mainWifi.scanResults

            activity.wifiList.addAll(activity.getScanList(results))
            activity.adapter.notifyDataSetChanged()

            // Each result broadcast queues the next scan, so scanning repeats about every 30
            // seconds while the screen is open.
            activity.scan()
        }
    }

    /**
     * Keeps only results from 2400 to 2500 MHz. Each SSID keeps a single entry at the position
     * where it first appeared, replaced by a stronger reading. For example, -70 dBm is later
     * replaced by -50 dBm. The list is then ordered from strongest to weakest.
     */
    fun getScanList(olist: List<ScanResult>): MutableList<ScanResult> {
        var scanResults = mutableListOf<ScanResult>()
        for (item in olist) {
            val is24 = item.frequency in 2400..2500
            if (!is24) {
                continue
            }
            val existIndex = getItemPosition(scanResults, item)
            if (existIndex != -1) {
                if (scanResults[existIndex].level < item.level) {
                    scanResults.removeAt(existIndex)
                    scanResults.add(existIndex, item)
                }
            } else {
                scanResults.add(item)
            }
        }

        //按信号从强到弱排序
        if (scanResults.size > 1) {
            // RSSI is mapped onto 100 levels. Entries in the same level keep their relative order,
            // since sortByDescending is stable.
            scanResults.sortByDescending { it -> WifiManager.calculateSignalLevel(it.level, 100) }
        }

        return scanResults
    }

    /**
     * Linear search by SSID that returns -1 when the SSID is absent. This makes getScanList
     * quadratic in the number of results.
     */
    private fun getItemPosition(scanResults: List<ScanResult>, item: ScanResult): Int {
        for (i in scanResults.indices) {
            if (item.SSID == scanResults[i].SSID) {
                return i
            }
        }
        return -1
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    override fun onItemClick(position: Int, view: View, item: ScanResult) {
        // If wifiNoPassword accepts the network, it goes straight to binding with an empty
        // password. Otherwise a password dialog opens.
        if (wifiNoPassword(item)) {
            toBle(item.SSID, "")
        } else {
            showWifiDialog(item.SSID)
        }
    }

    private fun showWifiDialog(s: String) {
        // One dialog is reused. Later calls show it, retitle it and clear the old password. The
        // first call creates it with a callback that forwards the SSID and password to toBle.
        wifiDialog?.let {
            it.show()
            it.setTitle(s)
            it.clearPsw()
        } ?: run {
            val wifiDialog = WifiDialog(this)
            this.wifiDialog = wifiDialog
            wifiDialog.setOnDialogClick(object : WifiDialog.OnDialogClick {
                override fun onEnsureClick(wifi: String, psw: String) {
                    toBle(wifi, psw)
                }
            })
            wifiDialog.show()
            wifiDialog.setTitle(s)
        }
    }

    /**
     * Sends the address, ssid and psw in a bundle to the "/bind_ble" route. The screen then
     * finishes, so Back does not return here.
     */
    private fun toBle(wifi: String, psw: String) {
        val bundle = Bundle()
        bundle.putString("address", mMacAddress)
        bundle.putString("ssid", wifi)
        bundle.putString("psw", psw)
        XCRouter.getInstance().startUri(
            this,
            RouterJump.getRouteURL("/bind_ble"),
            bundle
        )
        finish()
    }

    /**
     * Pull-to-refresh starts a scan directly. The refresh indicator stops only when WifiReceiver
     * gets results.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        scanWifi()
    }

}

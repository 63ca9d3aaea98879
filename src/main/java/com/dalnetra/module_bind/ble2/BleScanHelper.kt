/*
 * Wraps the system LE scanner. Filters added by addFilter apply to the next startScanBle, each
 * result is wrapped as a BleDevice and passed to onNext, and a Runnable on the main looper ends
 * the scan and reports onFinish once the given time has passed.
 */
package com.dalnetra.module_bind.ble2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper

/** An LE scan that reports each result and stops by itself after the time given. */
@SuppressLint("MissingPermission")
class BleScanHelper(context: Context) {

    interface onScanListener {
        fun onNext(data: BleDevice)
        fun onFinish()
    }

    private val filters = ArrayList<ScanFilter>()
    private var listener: onScanListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * onFinish comes only from this timer. A manual stopScanBle or onDestroy removes the timer and
     * sends no onFinish.
     */
    private val stop = Runnable {
        stopScanBle()
        listener?.onFinish()
    }
    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results are not de-duplicated, so the same speaker can arrive several times.
            listener?.onNext(BleDevice(result.device))
        }
    }

    fun addFilter(filter: ScanFilter.Builder) {
        filters.add(filter.build())
    }

    fun setOnScanListener(listener: onScanListener) {
        this.listener = listener
    }

    fun startScanBle(timeMs: Int) {
        // Stopping first means a second start replaces the running scan and its timer.
        stopScanBle()
        // When Bluetooth is off there is no scanner, so nothing starts, no timer is set, and
        // onFinish never comes.
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner ?: return
        scanner.startScan(filters, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        handler.postDelayed(stop, timeMs.toLong())
    }

    fun stopScanBle() {
        handler.removeCallbacks(stop)
        BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.stopScan(callback)
    }

    fun onDestroy() {
        stopScanBle()
        listener = null
    }
}

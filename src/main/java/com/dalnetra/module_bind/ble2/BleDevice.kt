package com.dalnetra.module_bind.ble2

import android.bluetooth.BluetoothDevice

/** A speaker seen by the scan. */
data class BleDevice(val device: BluetoothDevice)

package com.dalnetra.module_bind.ble2

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

/*
 * What the app writes to the speaker's setup characteristic, each message one UTF-8 text in one
 * write (the stack splits a long one): "status" asks whether it can be set up ("1" when it can);
 * "id <ssid>\npwd <password>" hands it the Wi-Fi (it answers "<clientId>,<deviceId>");
 * "code <device code>" hands it the iFLYOS code ("3" once online, "1" when the password was wrong).
 */

/** The services of the link, as the last discovery found them. */
val mGattServiceList = ArrayList<BluetoothGattService>()

val checkStatusByte: ByteArray = "status".toByteArray()

fun getSendWifiByte(ssid: String, psw: String): ByteArray = "id $ssid\npwd $psw".toByteArray()

fun getSendCodeByte(deviceCode: String): ByteArray = "code $deviceCode".toByteArray()

fun BleConnectionHelper?.realSend(c: BluetoothGattCharacteristic, data: ByteArray) {
    this?.write(c, data)
}

@JvmName("realSendWith")
fun realSend(helper: BleConnectionHelper?, c: BluetoothGattCharacteristic, data: ByteArray) = helper.realSend(c, data)

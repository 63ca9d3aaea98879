/*
 * Holds one BLE GATT client for one speaker at a time and passes each stack callback to whichever
 * listener is set. initStatus must run before connection, because it chooses the device and
 * context that connectGatt uses. A successful connect starts service discovery, and the discovery
 * result replaces the shared mGattServiceList. Notification setup and writes then go through
 * enqueue and next, and each write or descriptor-write callback starts the next queued operation.
 * A dropped link, a change of address or onDestroy runs close, which clears the gatt, the queue
 * and the service list together.
 */
package com.dalnetra.module_bind.ble2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.LinkedList
import java.util.UUID

/**
 * The one GATT link to a speaker, shared by the bind screens: the probe screen connects it, the Wi-Fi
 * screen goes on on the same link. GATT allows one operation at a time, so writes wait in a queue
 * for the previous one's callback.
 */
@SuppressLint("MissingPermission")
class BleConnectionHelper private constructor() {

    /**
     * Each callback carrying data gets the bytes decoded as UTF-8 by Kotlin's String(ByteArray).
     */
    interface BleConnectionListener {
        fun onConnectionSuccess()
        fun onConnectionFail()
        fun disConnection()
        fun discoveredServices()
        fun readCharacteristic(data: String)
        fun readDescriptor(data: String)
        fun writeCharacteristic(data: String)
        fun writeDescriptor(data: String)
        fun characteristicChange(data: String)
    }

    companion object {
        /**
         * This is the standard Client Characteristic Configuration descriptor. Writing
         * ENABLE_NOTIFICATION_VALUE to it makes the peripheral start sending notifications.
         */
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * The single eager instance means every screen shares the same gatt, queue and listener.
         */
        private val instance = BleConnectionHelper()

        @JvmStatic
        fun getInstance() = instance
    }

    private var context: Context? = null
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    private var listener: BleConnectionListener? = null
    private var connected = false
    /**
     * This tells onConnectionStateChange whether a disconnect was asked for (disConnection) or was
     * a failure or drop (onConnectionFail).
     */
    private var closing = false
    /**
     * Each queued operation returns whether the stack accepted its start. busy stays true while an
     * accepted operation waits for its callback.
     */
    private val queue = LinkedList<() -> Boolean>()
    private var busy = false

    /** Points the helper at the speaker with this address, closing a link to another. */
    fun initStatus(context: Context, mac: String) {
        // The same address keeps the open link and its queue. A different address, or the first
        // call with no device, resets everything first.
        if (device?.address != mac) close()
        // Holding the application context keeps the singleton from retaining a screen.
        this.context = context.applicationContext
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    }

    fun setBleConnectionListener(listener: BleConnectionListener) {
        this.listener = listener
    }

    fun removeBleConnectionListener() {
        listener = null
    }

    fun getConnected() = connected

    fun connection() {
        if (connected) return
        closing = false
        // autoConnect is false, so this is a direct attempt; the outcome arrives in
        // onConnectionStateChange. With no device set, gatt becomes null.
        gatt = device?.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    fun disConnection() {
        // closing is set before disconnect so that the STATE_DISCONNECTED callback reports
        // disConnection. The gatt itself is closed only in that callback.
        closing = true
        gatt?.disconnect()
    }

    fun setCharacteristicNotification(c: BluetoothGattCharacteristic) {
        // This only enables delivery locally. The speaker sends nothing until the CCCD write below
        // succeeds, and a characteristic without a CCCD queues nothing.
        gatt?.setCharacteristicNotification(c, true)
        c.getDescriptor(CCCD)?.let {
            enqueue {
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt?.writeDescriptor(it) == true
            }
        }
    }

    /** Writes data to c once the writes before it are done. */
    fun write(c: BluetoothGattCharacteristic, data: ByteArray) = enqueue {
        // The value is set inside the operation, not at enqueue time, so two queued writes to the
        // same characteristic each send their own bytes.
        c.value = data
        // This is a write with response, so onCharacteristicWrite, and with it next(), follows the
        // speaker's acknowledgement.
        c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        gatt?.writeCharacteristic(c) == true
    }

    /** The screen is gone: no more callbacks, and the link is closed. */
    fun onDestroy() {
        listener = null
        close()
    }

    private fun close() {
        gatt?.close()
        gatt = null
        connected = false
        queue.clear()
        // busy is reset so the next enqueue starts at once instead of waiting for a callback from
        // the closed link.
        busy = false
        mGattServiceList.clear()
    }

    private fun enqueue(op: () -> Boolean) {
        queue.add(op)
        if (!busy) next()
    }

    /** Starts the next queued operation; one whose start fails is skipped. */
    private fun next() {
        while (queue.isNotEmpty()) {
            busy = true
            // Example: with queue [A rejected, B accepted, C], A is dropped and B is started, and
            // C waits for B's callback.
            if (queue.poll()!!()) return
        }
        // An empty queue leaves the helper idle until enqueue is called again.
        busy = false
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            gatt = g
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true
                listener?.onConnectionSuccess()
                // Services are discovered only once connected, and the result comes to
                // onServicesDiscovered.
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close()
                // The else case covers both a connect attempt that failed and a link that dropped
                // by itself.
                if (closing) listener?.disConnection() else listener?.onConnectionFail()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) return listener?.onConnectionFail() ?: Unit
            // The list is replaced rather than appended, so a rediscovery leaves no duplicates.
            mGattServiceList.clear()
            mGattServiceList.addAll(g.services)
            listener?.discoveredServices()
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            listener?.characteristicChange(String(c.value))
        }

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            listener?.readCharacteristic(String(c.value ?: ByteArray(0)))
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            listener?.writeCharacteristic(String(c.value ?: ByteArray(0)))
            // The status is not checked, so a failed write also moves the queue on.
            next()
        }

        override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            listener?.readDescriptor(String(d.value ?: ByteArray(0)))
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            listener?.writeDescriptor(String(d.value ?: ByteArray(0)))
            next()
        }
    }
}

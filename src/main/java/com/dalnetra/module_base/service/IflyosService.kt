/*
 * Runs a push service that subscribes to two state streams: device state for the current user and
 * media state for the current device. Both arrive through one callback object, are parsed with
 * fastjson and are reposted as LiveEventBus events. onStartCommand loads the device list,
 * registers the callback, subscribes both streams and stores a running flag in SPUtils; onDestroy
 * cancels the retry loops and clears that flag. Each stream has a connected flag and a retry job,
 * which the callback and the 3-second retry loops read and write. curMusicStatusBean holds the
 * last media state that was posted.
 */
package com.dalnetra.module_base.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.alibaba.fastjson.JSON
import com.iflytek.home.sdk.push.OsPushService
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.R
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDeviceId
import com.dalnetra.module_base.utils.getDeviceUserId
import com.dalnetra.module_base.utils.getDevices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IflyosService : OsPushService() {
    /**
     * Set true when the media subscription succeeds and false by reconnectMedia; the retry loop
     * resubscribes only while it is false.
     */
    private var mediaSocketConnect = false
    /**
     * Holds the current media retry loop; a job that is present and not cancelled stops
     * reconnectMedia from starting a second loop.
     */
    private var mediaJob: Job? = null
    private var userSocketConnect = false
    private var userJob: Job? = null
    override fun onCreate() {
        super.onCreate()

        // On API 26+ the started service is promoted to the foreground with notification id 1, on
        // a channel of its own, as Android 8.0 rejects a foreground notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0以上
            val channel = NotificationChannel(
                IflyosService::class.java.simpleName, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            startForeground(1, Notification.Builder(this, channel.id).build());
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Lets bound clients reach the running service instance through the service property.
     */
    open inner class ServiceBinder : Binder() {
        // 获取service对象
        val service: IflyosService
            get() = this@IflyosService
    }

    private val binder = ServiceBinder()

    /**
     * getDevices reports back through a callback, so deviceModel may still be null when messages
     * first arrive; if it fails, the user is sent to the bind guide.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getDevices(object : DevicesCallback {
            override fun onSuccess(model: DeviceModel) {
                deviceModel = model
            }

            override fun onFail() {
                toBindGuide()
            }
        })

        // Removing before adding leaves exactly one registration of the callback when the service
        // is started more than once.
        removeSubscribeCallback(subscribeCallback)
        addSubscribeCallback(subscribeCallback)

        subscribeUser()
        subscribeMedia()
        // Stored under the class's simple name as true here and set to false in onDestroy.
        SPUtils.putData(IflyosService::class.java.simpleName, true)

        return super.onStartCommand(intent, flags, startId)
    }

    private var curDeviceId = ""
    private var curUserId = ""

    /**
     * Drops every other subscribed user before subscribing the current one, e.g. subscribed [A, B]
     * with current B unsubscribes A, then subscribes B.
     */
    private fun subscribeUser() {
        curUserId = getDeviceUserId()

        val subscribedUsers = getSubscribedDeviceStateUsers()
        subscribedUsers.filter { it != curUserId }.forEach {
            unsubscribeUserDeviceState(it)
        }

        subscribeUserDeviceState(curUserId)
    }

    /**
     * Works like subscribeUser, keyed by the current device id instead of the user id.
     */
    private fun subscribeMedia() {
        curDeviceId = getCurDeviceId()

        val subscribedDevices = getSubscribedMediaStateDevices()
        subscribedDevices.filter { it != curDeviceId }.forEach {
            unsubscribeDeviceMediaState(it)
        }

        subscribeDeviceMediaState(curDeviceId)
    }

    private var deviceModel: DeviceModel? = null
    private var curMusicStatusBean: MusicStatusBean? = null
    private val subscribeCallback: SubscribeCallback = object : SubscribeCallback() {

        // 订阅状态连接失败
        override fun onConnectFailed(
            type: SubscribeType,
            data: String,
            t: Throwable
        ) {
            super.onConnectFailed(type, data, t)
            println("监听设备各种断线离线状态，$data")

            // A failed connection starts the retry loop for the stream that failed.
            when (type) {
                SubscribeType.DeviceMediaState -> {
                    reconnectMedia()
                }
                SubscribeType.UserDeviceState -> {
                    reconnectUser()
                }
            }
        }

        // 订阅媒体播放状态成功
        override fun onDeviceMediaStateSubscribed(deviceId: String) {
            super.onDeviceMediaStateSubscribed(deviceId)
            println("监听媒体播放状态，$deviceId")
            // Marks the stream connected and cancels its retry loop, so a later disconnect can
            // start a fresh one.
            mediaSocketConnect = true
            mediaJob?.cancel()
        }

        // 取消订阅媒体播放状态
        override fun onDeviceMediaStateUnsubscribed(deviceId: String) {
            super.onDeviceMediaStateUnsubscribed(deviceId)
            println("监听媒体播放状态离线，$deviceId")
            reconnectMedia()
        }

        // 音乐状态数据
        override fun onMediaStateMessage(deviceId: String, message: String) {
            super.onMediaStateMessage(deviceId, message)
            println("监听音乐状态，$message")
            try {
                val data: MusicStatusBean? =
                    JSON.parseObject(message, MusicStatusBean::class.java)
                // Messages that fail to parse or have no timestamp are dropped; parse errors are
                // only printed.
                if (null == data || null == data.timestamp)
                    return

                // With no earlier state as a baseline, the first timestamped message is always
                // posted.
                if (null == curMusicStatusBean || null == curMusicStatusBean?.timestamp) {
                    sendMusicMsg(data)
                    return
                }

                val messageTime: Long = data.timestamp!!
                val lastTime: Long = curMusicStatusBean?.timestamp!!
                // Only strictly newer states are posted, e.g. with a last timestamp of 1000, a
                // message at 1000 is dropped and one at 1001 is posted.
                if (messageTime > lastTime) {
                    sendMusicMsg(data)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 订阅设备状态成功
        override fun onUserDeviceStateSubscribed(userId: String) {
            super.onUserDeviceStateSubscribed(userId)
            println("监听设备状态，$userId")
            userSocketConnect = true
            userJob?.cancel()
        }

        // 取消订阅状态
        override fun onUserDeviceStateUnsubscribed(userId: String) {
            super.onUserDeviceStateUnsubscribed(userId)
            println("监听设备状态离线，$userId")
            reconnectUser()
        }

        // 设备状态数据
        override fun onDeviceStateMessage(userId: String, message: String) {
            super.onDeviceStateMessage(userId, message)
            println("监听设备状态，$message")
            try {
                val statusBean: DeviceStatusBean? =
                    JSON.parseObject(message, DeviceStatusBean::class.java)
                if (null == statusBean)
                    return

                // A bind event while the user has exactly one device opens the bind guide; while
                // deviceModel is still null the size is null, so this branch is skipped.
                if ("device_bind" == statusBean.type && 1 == deviceModel?.user_devices?.size) {
                    toBindGuide()
                    return
                }

                // Only status for the current device is posted, and onLine is true only when the
                // state is exactly "online".
                if (curDeviceId == statusBean.data?.device_id) {
                    statusBean.onLine = "online" == statusBean.data?.state
                    LiveEventBus.get<DeviceStatusBean>("event_device_status_change")
                        .post(statusBean)

                    // 离线播放状态改为false
                    if (!statusBean.onLine) {
                        // An offline device also marks the last music state as not playing and
                        // reposts it; if no music state is stored yet, null is posted.
                        curMusicStatusBean?.isPlaying = false
                        curMusicStatusBean?.data?.music_player?.playing = false
                        LiveEventBus.get<MusicStatusBean>("event_music_status_change")
                            .post(curMusicStatusBean)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设备状态重连，定时器
     */
    @SuppressLint("CheckResult")
    private fun intervalUser() {
        // Waits 3 seconds off the main thread, resubscribes if still disconnected, then calls
        // itself, which replaces userJob with the next run; the loop ends only when a success
        // callback or onDestroy cancels the current job.
        userJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3000)
            }
            if (!userSocketConnect) {
                subscribeUser()
            }

            intervalUser()
        }
    }

    /**
     * 监听媒体播放状态，定时器
     */
    @SuppressLint("CheckResult")
    private fun intervalMedia() {
        // Same retry loop as intervalUser, for the media stream.
        mediaJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3000)
            }
            if (!mediaSocketConnect) {
                subscribeMedia()
            }

            intervalMedia()
        }
    }

    /**
     * 设备状态断开后重连
     */
    private fun reconnectUser() {
        userSocketConnect = false
        // A loop that is already running is reused, and a new one starts only when none exists or
        // the last was cancelled.
        if (null == userJob || userJob?.isCancelled == true) {
            intervalUser()
        }
    }

    /**
     * 媒体播放状态断开后重连
     */
    private fun reconnectMedia() {
        mediaSocketConnect = false
        if (null == mediaJob || mediaJob?.isCancelled == true) {
            intervalMedia()
        }
    }

    /**
     * 跳转绑定引导页
     */
    private fun toBindGuide() {
        // Also removes the stored device_model and device_id keys.
        RouterJump.toBindGuide(this, true)
        SPUtils.removeKey("device_model")
        SPUtils.removeKey("device_id")
    }

    /**
     * 发送音乐状态数据
     */
    private fun sendMusicMsg(data: MusicStatusBean) {
        // The !! calls throw when music_player is missing; the caller's try catches this, so
        // nothing is posted and the baseline stays unchanged.
        data.isPlaying = data.data!!.music_player!!.playing
        LiveEventBus.get<MusicStatusBean>("event_music_status_change").post(data)

        // Saved after posting; it becomes the baseline for the timestamp check and the object
        // changed when the device goes offline.
        curMusicStatusBean = data
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both retry loops so they stop resubscribing after the service is destroyed.
        userJob?.cancel()
        mediaJob?.cancel()
        SPUtils.putData(IflyosService::class.java.simpleName, false)
    }
}

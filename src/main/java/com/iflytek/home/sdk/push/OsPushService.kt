/*
 * Keeps one SocketKeeper connection per subscribed user or device and passes its events on to
 * registered callbacks. The subscribe methods create a keeper, store it in socketKeepers and
 * connect it. The shared socketListener then maps each keeper's type to the matching protected
 * hook, and each hook passes the event to every SubscribeCallback in callbacks. Keepers leave
 * socketKeepers only in onFailure or onClosed, so the set holds both pending and open
 * subscriptions. onDestroy empties callbacks first and then disconnects every keeper.
 */
package com.iflytek.home.sdk.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.annotation.CallSuper

import com.iflytek.home.sdk.IFlyHome

import javax.net.SocketFactory

import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * 一个推送服务的基类。指定的设备可以使用服务订阅
 * [subscribeUserDeviceState]、[subscribeDeviceMediaState]进行订阅。订阅的结果在相应的回调中返回。
 */
open class OsPushService : Service() {

    /**
     * Returning null means the service offers no binder interface to bindService callers.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Holds one keeper per subscribed id. A keeper is added before connect and removed only by
     * onFailure or onClosed, so ids that are still connecting count as subscribed.
     */
    private val socketKeepers: MutableSet<SocketKeeper> = mutableSetOf<SocketKeeper>()

    /**
     * 已订阅设备状态的用户id（保存在SocketKeeper的deviceId中）
     */
    fun getSubscribedDeviceStateUsers(): List<String> {
        // This includes keepers that have not opened yet. For example, right after
        // subscribeUserDeviceState("u1") returns 1, this already lists "u1".
        return socketKeepers.filter { it.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT }.map { it.deviceId }
    }

    /**
     * device id
     */
    fun getSubscribedMediaStateDevices(): List<String> {
        // Same as the method above, but for ALIAS keepers, whose ids are device ids.
        return socketKeepers.filter { it.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS }.map { it.deviceId }
    }

    /**
     * Because this is a set, adding the same callback twice registers it once.
     */
    private val callbacks: MutableSet<SubscribeCallback> = mutableSetOf<SubscribeCallback>()

    companion object {
        private const val TAG = "OsPushService"
    }

    /**
     * Routes every keeper event by keeper.type. A keeper whose type is neither ALIAS nor ACCOUNT
     * is still removed on failure or close, but no hook is called for it.
     */
    private val socketListener = object : SocketKeeper.SocketListener() {
        override fun onOpen(keeper: SocketKeeper, response: Response) {
            // Opening only reports the subscription; the keeper stays in socketKeepers.
            super.onOpen(keeper, response)
            // type只可能是ALIAS与ACCOUNT
            if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS) {
                // mediastate
                onDeviceMediaStateSubscribed(keeper.deviceId)
            } else if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT) {
                // device state
                onUserDeviceStateSubscribed(keeper.deviceId)
            }
        }

        override fun onFailure(keeper: SocketKeeper, t: Throwable, response: Response?) {
            super.onFailure(keeper, t, response)

            // A keeper still in socketKeepers whose socket had opened is removed here and reported
            // as unsubscribed, so whichever of onFailure and onClosed arrives first reports the
            // unsubscription. A keeper whose socket never opened, or one no longer in the set, is
            // removed and reported through onConnectFailed instead.
            if (socketKeepers.contains(keeper) && keeper.opened) {
                socketKeepers.remove(keeper)
                // 解除订阅
                if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS) {
                    // mediastate
                    onDeviceMediaStateUnsubscribed(keeper.deviceId)
                } else if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT) {
                    // device state
                    onUserDeviceStateUnsubscribed(keeper.deviceId)
                }
            } else {
                socketKeepers.remove(keeper)
                // 建立连接失败
                if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS) {
                    // mediastate
                    onConnectFailed(SubscribeType.DeviceMediaState, keeper.deviceId, t)
                } else if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT) {
                    // device state
                    onConnectFailed(SubscribeType.UserDeviceState, keeper.deviceId, t)
                }
            }
        }

        override fun onClosed(keeper: SocketKeeper, code: Int, reason: String) {
            super.onClosed(keeper, code, reason)

            // Only a keeper still in the set is reported, so one already removed by onFailure does
            // not raise a second unsubscribed event.
            if (socketKeepers.contains(keeper)) {
                socketKeepers.remove(keeper)
                // 解除订阅
                if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS) {
                    // mediastate
                    onDeviceMediaStateUnsubscribed(keeper.deviceId)
                } else if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT) {
                    // device state
                    onUserDeviceStateUnsubscribed(keeper.deviceId)
                }
            }
        }

        // Messages are passed on as raw text together with the keeper's id; nothing is parsed
        // here.
        override fun onMessage(keeper: SocketKeeper, text: String) {
            super.onMessage(keeper, text)

            if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS) {
                // mediastate
                onMediaStateMessage(keeper.deviceId, text)
            } else if (keeper.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT) {
                // device state
                onDeviceStateMessage(keeper.deviceId, text)
            }
        }
    }

    /**
     * One client is shared by every keeper this service creates.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .socketFactory(SocketFactory.getDefault())
        .build()

    @CallSuper
    protected open fun onUserDeviceStateSubscribed(userId: String) {
        for (callback in callbacks) {
            try {
                callback.onUserDeviceStateSubscribed(userId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    @CallSuper
    protected open fun onUserDeviceStateUnsubscribed(userId: String) {
        for (callback in callbacks) {
            try {
                callback.onUserDeviceStateUnsubscribed(userId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    @CallSuper
    protected open fun onDeviceMediaStateSubscribed(deviceId: String) {
        for (callback in callbacks) {
            try {
                callback.onDeviceMediaStateSubscribed(deviceId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    @CallSuper
    protected open fun onDeviceMediaStateUnsubscribed(deviceId: String) {
        for (callback in callbacks) {
            try {
                callback.onDeviceMediaStateUnsubscribed(deviceId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    @CallSuper
    protected open fun onMediaStateMessage(deviceId: String, message: String) {
        for (callback in callbacks) {
            try {
                callback.onMediaStateMessage(deviceId, message)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    @CallSuper
    protected open fun onDeviceStateMessage(userId: String, message: String) {
        for (callback in callbacks) {
            try {
                callback.onDeviceStateMessage(userId, message)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * data is the user id for UserDeviceState and the device id for DeviceMediaState, as chosen
     * from keeper.type in onFailure.
     */
    @CallSuper
    protected open fun onConnectFailed(type: SubscribeType, data: String, t: Throwable) {
        for (callback in callbacks) {
            try {
                callback.onConnectFailed(type, data, t)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tells onConnectFailed which kind of subscription failed to connect.
     */
    enum class SubscribeType {
        UserDeviceState, DeviceMediaState
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    open class SubscribeCallback {
        /**
         * 用户订阅类型的消息推送回调
         */
        open fun onUserDeviceStateSubscribed(userId: String) {}

        open fun onUserDeviceStateUnsubscribed(userId: String) {}

        /**
         * 设备状态类型的消息推送回调
         */
        open fun onDeviceMediaStateSubscribed(deviceId: String) {}

        open fun onDeviceMediaStateUnsubscribed(deviceId: String) {}

        /**
         * 用户设备状态消息，该消息json结构表示单个设备的状态。
         */
        open fun onDeviceStateMessage(userId: String, message: String) {}

        /**
         * 设备音乐状态消息推送，该消息json结构表示单个设备的音乐状态。
         */
        open fun onMediaStateMessage(deviceId: String, message: String) {}

        /**
         * 建立连接失败
         */
        open fun onConnectFailed(type: SubscribeType, data: String, t: Throwable) {}
    }

    /**
     * 订阅指定用户下面的所有设备的状态。
     * 该方法可以反复多次调用。
     * @param userId 用户id
     *
     * @return 少于等于0表示订阅失败(其中0表示未成功启动，这个时候不会触发任何回调，请稍后重试)，否则表示订阅成功
     */
    fun subscribeUserDeviceState(userId: String): Int {
        // Return codes shared by all four subscribe and unsubscribe methods: 0 when IFlyHome is
        // not ready, -3 when the token is null or empty, -2 for a duplicate subscribe or an
        // unknown unsubscribe, and 1 when the request has started.
        if (!IFlyHome.isReady()) {
            return 0
        }
        val token = IFlyHome.getToken()

        if (token.isNullOrEmpty()) {
            return -3
        }

        // The duplicate check compares deviceId across keepers of both types, so an id already
        // held by a media-state subscription also returns -2 here.
        if (socketKeepers.none { it.deviceId == userId }) {
            // The keeper joins the set before connect, so any onOpen, onFailure or onClosed it
            // triggers finds it there.
            val keeper = SocketKeeper(client, SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT, userId).also {
                it.socketListener = socketListener
                socketKeepers.add(it)
            }
            // A return of 1 means only that connecting has started; success or failure arrives
            // later through onUserDeviceStateSubscribed or onConnectFailed.
            keeper.connect()

            return 1
        } else {
            Log.e(TAG, "user device state had been subscribed: $userId. 指定的用户已经在订阅中")
            return -2
        }
    }

    /**
     * 取消订阅指定用户的相关消息。
     * 在取消订阅后，只要不终止当前类的实例，之后可以反复多次调用[subscribeUserDeviceState]进行重新订阅。
     * @param userId 用户id。
     *
     * @return 少于等于0表示取消订阅失败(其中0表示未成功启动，这个时候不会触发任何回调，请稍后重试)，否则表示取消订阅执行成功，在socket关闭后触发回调。
     */
    fun unsubscribeUserDeviceState(userId: String): Int {
        if (!IFlyHome.isReady()) {
            return 0
        }
        val token = IFlyHome.getToken()

        if (token.isNullOrEmpty()) {
            return -3
        }

        // Only ACCOUNT keepers count here, so an id subscribed only for media state returns -2.
        if (getSubscribedDeviceStateUsers().contains(userId)) {
            // disconnect runs on a new thread, so this returns 1 at once. The keeper stays in the
            // set until onClosed or onFailure removes it and reports the unsubscription.
            socketKeepers.filter { it.type == SocketKeeper.TYPE_SUBSCRIBE_ACCOUNT && it.deviceId == userId }
                .forEach { socketKeeper: SocketKeeper ->
                    Thread { socketKeeper.disconnect() }.start()
                }
            return 1
        } else {
            return -2
        }
    }

    /**
     * 订阅指定设备。
     * 该方法可以反复多次调用。
     * @param deviceId 设备id
     *
     * @return 少于等于0表示订阅失败(其中0表示未成功启动，这个时候不会触发任何回调，请稍后重试)，否则表示订阅成功
     */
    fun subscribeDeviceMediaState(deviceId: String): Int {
        if (!IFlyHome.isReady()) {
            return 0
        }
        val token = IFlyHome.getToken()

        if (token.isNullOrEmpty()) {
            return -3
        }

        // As in subscribeUserDeviceState, an id held by either type blocks a new keeper, and the
        // keeper is added to the set before connect.
        if (socketKeepers.none { it.deviceId == deviceId }) {
            val socketKeeper = SocketKeeper(client, SocketKeeper.TYPE_SUBSCRIBE_ALIAS, deviceId).also {
                it.socketListener = socketListener
                socketKeepers.add(it)
            }

            socketKeeper.connect()
            return 1
        } else {
            Log.d(TAG, "device media state had been subscribe: $deviceId. 指定的设备已经在订阅中")
            return -2
        }
    }

    /**
     * 取消订阅指定设备的相关消息。
     * 在取消订阅后，只要不终止当前类的实例，之后可以反复多次调用[subscribeDeviceMediaState]进行重新订阅。
     * @param deviceId 设备id。
     *
     * @return 少于等于0表示取消订阅失败(其中0表示未成功启动，这个时候不会触发任何回调，请稍后重试)，否则表示取消订阅执行成功，在socket关闭后触发回调。
     */
    fun unsubscribeDeviceMediaState(deviceId: String): Int {
        if (!IFlyHome.isReady()) {
            return 0
        }
        val token = IFlyHome.getToken()

        if (token.isNullOrEmpty()) {
            return -3
        }

        // Mirrors unsubscribeUserDeviceState but matches only ALIAS keepers.
        if (getSubscribedMediaStateDevices().contains(deviceId)) {
            socketKeepers.filter { it.type == SocketKeeper.TYPE_SUBSCRIBE_ALIAS && it.deviceId == deviceId }
                .forEach { socketKeeper: SocketKeeper ->
                    Thread { socketKeeper.disconnect() }.start()
                }
            return 1
        } else {
            return -2
        }
    }

    /**
     * A callback added later receives only later events; current subscriptions are not replayed to
     * it.
     */
    fun addSubscribeCallback(callback: SubscribeCallback) {
        callbacks.add(callback)
    }

    fun removeSubscribeCallback(callback: SubscribeCallback) {
        callbacks.remove(callback)
    }

    /**
     * Unlike the unsubscribe methods, this calls disconnect on the current thread, one keeper
     * after another.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Callbacks are cleared first, so unsubscribed events raised by the disconnects below
        // reach only the subclass hooks.
        callbacks.clear()
        // Iterates over a copy because the listener may remove keepers from socketKeepers while
        // disconnect runs.
        for (socketKeeper in socketKeepers.toList()) {
            socketKeeper.disconnect()
        }
    }
}

/*
 * Keeps one push WebSocket open through OkHttp and relays its events to a SocketListener. connect
 * builds the address from the device id, the subscription type and the IFlyHome token, cancels any
 * earlier socket and opens a new one whose callbacks go to the private listener. When that socket
 * opens, the listener makes it current and starts a KeepAliveHandler loop that sends "ping" every
 * 20 seconds. Close, closing and failure callbacks drop the current socket and stop that loop
 * through clear.
 */
package com.iflytek.home.sdk.push

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log
import com.iflytek.home.sdk.IFlyHome
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class SocketKeeper(
    private val client: OkHttpClient,
    val type: String,
    val deviceId: String
) {

    companion object {
        private const val TAG = "SocketKeeper"

        /**
         * 订阅消息类型: 账户
         */
        const val TYPE_SUBSCRIBE_ACCOUNT = "ACCOUNT"

        /**
         * 订阅消息类型: 单设备
         */
        const val TYPE_SUBSCRIBE_ALIAS = "ALIAS"

        /**
         * 推送服务地址
         */
        private const val URL_WS_PUSH = "wss://api.iflyos.cn/web/push"

        /**
         * 发送心跳间隔
         */
        private val DELAY_KEEP_ALIVE = TimeUnit.SECONDS.toMillis(20)

        /**
         * The only message code the handler acts on; it both starts and repeats the heartbeat, so
         * removing it stops the loop.
         */
        private const val CODE_START_KEEP_ALIVE = 0



    }


    /**
     * Set by connect and again by onOpen, and nulled only by clear; sendKeepAlive pings whatever
     * socket it holds.
     */
    var webSocket: WebSocket? = null
    /**
     * Whether the socket of the last connect has opened, so that a failure tells a socket that
     * never opened from one that was open.
     */
    var opened = false
        private set
    var socketListener: SocketListener? = null
    /**
     * Handler() binds to the Looper of the thread that constructs this keeper, so that thread
     * needs a Looper, and handleMessage runs on it.
     */
    val handler = KeepAliveHandler(this)

    /**
     * The token is read on each call, so a reconnect uses the current IFlyHome.token.
     */
    private fun buildWsUrl(deviceId: String, fromType: String): String {
        val url = Uri.parse(URL_WS_PUSH)
            .buildUpon()
            .appendQueryParameter("command", "connect")
            .appendQueryParameter("token", IFlyHome.token)
            .appendQueryParameter("fromType", fromType)
            .appendQueryParameter("deviceId", deviceId)
            .build()
            .toString()
        log("Build url $url")
        return url
    }

    fun connect(){
        val url = buildWsUrl(deviceId, type)
        val request = Request.Builder().url(url).build()
        // A socket of an earlier connect is cancelled, so the keeper holds one socket at a time.
        disconnect()
        opened = false
        // Stored at once, so that disconnect also cancels a socket that is still opening.
        webSocket = client.newWebSocket(request, listener)
    }

    /**
     * This only cancels; webSocket keeps its value until a listener callback for this socket runs
     * clear.
     */
    fun disconnect() {
        webSocket?.also {
            log("$it disconnect")
            it.cancel()
        }
    }

    private fun clear(webSocket: WebSocket?) {
        // Compares against the socket the callback came from, so a late callback from a socket
        // that connect already replaced neither drops the newer socket nor stops its heartbeat.
        if (this.webSocket == webSocket) {
            log("Clearing WebSocket $webSocket")
            this.webSocket = null
            handler.clear()
        } else {
            log("WebSocket had cleared.")
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            log("onClosed($webSocket, $code, $reason)")
            // clear runs before the SocketListener is told, so the listener already sees webSocket
            // null and no heartbeat pending.
            clear(webSocket)
            socketListener?.onClosed(this@SocketKeeper, code, reason)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            log("onClosing($webSocket, $code, $reason)")
            clear(webSocket)
            socketListener?.onClosing(this@SocketKeeper, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Log.e(TAG, "WebSocket onFailure")
            Log.e(TAG, t.toString())
            log("onFailure($webSocket, $response)", t)
            clear(webSocket)
            socketListener?.onFailure(this@SocketKeeper, t, response)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            log("onMessage($webSocket, $bytes)")
            socketListener?.onMessage(this@SocketKeeper, bytes)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            log("onMessage($webSocket, $text)")
            socketListener?.onMessage(this@SocketKeeper, text)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            log("onOpen($webSocket, $response)")
            this@SocketKeeper.webSocket = webSocket
            opened = true
            // Starts the loop at once: the first ping goes out when the handler takes this
            // message, then every DELAY_KEEP_ALIVE (20 × 1000 = 20000 ms).
            handler.sendEmptyMessage(CODE_START_KEEP_ALIVE)
            socketListener?.onOpen(this@SocketKeeper, response)
        }
    }

    private fun sendKeepAlive() {
        webSocket?.also {
            log("$it send ping")
            it.send("ping")
        } ?: log("WebSocket is closed.")
    }

    class KeepAliveHandler(keeper: SocketKeeper) : Handler() {

        /**
         * A soft reference lets the keeper be collected while a delayed message is queued; once it
         * is gone, get returns null and the loop ends without rescheduling.
         */
        private val ref = SoftReference(keeper)

        fun clear() {
            removeMessages(CODE_START_KEEP_ALIVE)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CODE_START_KEEP_ALIVE -> {
                    ref.get()?.run {
                        sendKeepAlive()
                        // Drops any pending heartbeat first, so a second onOpen or an extra
                        // message leaves one 20 s chain rather than two.
                        removeMessages(CODE_START_KEEP_ALIVE)
                        sendEmptyMessageDelayed(CODE_START_KEEP_ALIVE, DELAY_KEEP_ALIVE)
                    }
                }
            }
        }
    }

    abstract class SocketListener {

        open fun onClosed(keeper: SocketKeeper, code: Int, reason: String) {

        }

        open fun onClosing(keeper: SocketKeeper, code: Int, reason: String) {

        }

        open fun onFailure(keeper: SocketKeeper, t: Throwable, response: Response?) {

        }

        open fun onMessage(keeper: SocketKeeper, bytes: ByteString) {

        }

        open fun onMessage(keeper: SocketKeeper, text: String) {

        }

        open fun onOpen(keeper: SocketKeeper, response: Response) {

        }
    }

    private fun log(msg: String, t: Throwable? = null) {
    }
}

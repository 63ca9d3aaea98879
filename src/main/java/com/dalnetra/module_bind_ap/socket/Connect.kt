/*
 * Wraps a blocking TCP client socket that opens when the object is built, then sends and reads
 * text over it. The constructor connects and sets a 10-second read timeout; sendMessage and
 * receiveMessage act only while isConnect is true, and closeConnect releases the streams and
 * socket and clears that flag. Read and write errors are printed and swallowed, while connect
 * errors propagate.
 */
package com.dalnetra.module_bind_ap.socket

import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.Socket

class Connect(var ip: String, var port: Int) {
    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var inputStreamReader: InputStreamReader? = null
    /**
     * Set only after both streams exist; checked by every send and read.
     */
    private var isConnect = false

    /**
     * Connecting happens in the constructor and blocks the calling thread. A host that can't be
     * reached throws the IOException to the caller.
     */
    init {
        initConnect()
    }

    /**
     * 初始化socket
     */
    private fun initConnect() {
        try {
            socket = Socket(ip, port)
            val currentSocket = socket ?: run {
                initConnect()
                return
            }
            outputStream = currentSocket.getOutputStream()
            inputStreamReader = InputStreamReader(currentSocket.getInputStream())
            // Reads wait at most 10000 ms; a timeout is an IOException, so receiveMessage then
            // returns null.
            currentSocket.soTimeout = 10000
            if (outputStream == null || inputStreamReader == null) {
                initConnect()
            } else {
                isConnect = true
            }
        } catch (e: IOException) {
            println("初始化socket失败")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 向服务端发送数据
     */
    fun sendMessage(message: String) {
        try {
            if (isConnect) {
                // Encodes the text as UTF-8 bytes.
                outputStream?.write(message.toByteArray())
            } else {
                println("socket未连接")
            }
        } catch (e: IOException) {
            println("socket发送消息出错")
            e.printStackTrace()
        }
    }

    /**
     * 接收服务器返回的数据
     */
    fun receiveMessage(): String? {
        try {
            if (isConnect) {
                // One call returns at most 1024 chars, so a longer reply arrives across several
                // calls; -1 from read means the peer closed the stream.
                val buff = CharArray(1024)
                val len = inputStreamReader?.read(buff) ?: return null
                if (len < 0) {
                    return null
                } else {
                    val mess = String(buff, 0, len)
                    println("接收的消息====$mess")
                    return mess
                }
            } else {
                println("socket未连接")
            }
        } catch (e: IOException) {
            println("socket接收消息出错")
            e.printStackTrace()
        }
        return null
    }

    /**
     * 关闭连接
     */
    fun closeConnect() {
        try {
            if (inputStreamReader != null) {
                inputStreamReader!!.close()
            }
            if (outputStream != null) {
                outputStream!!.close()
            }
            socket?.close()
        } catch (e: IOException) {
            println("socket关闭出错")
            e.printStackTrace()
        }
        // Cleared even if a close failed, so later sends and reads are refused.
        isConnect = false
    }
}

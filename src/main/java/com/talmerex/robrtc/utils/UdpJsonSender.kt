package com.talmerex.robrtc.utils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.Executors

/**
 * Sends datagrams from one socket on one background thread, in the order they were handed in.
 */
class UdpJsonSender {

    interface SendCallback {
        fun onSuccess()
        fun onFailure(e: Exception)
    }

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "UdpJsonSender").apply { isDaemon = true } }
    private var socket: DatagramSocket? = null

    /** Sends [data] as one datagram to [host]:[port]; the callback runs on the sender's thread. */
    fun sendJsonAsync(data: ByteArray, host: String, port: Int, callback: SendCallback?) {
        executor.execute {
            try {
                val socket = socket ?: DatagramSocket().also { socket = it }
                socket.send(DatagramPacket(data, data.size, InetAddress.getByName(host), port))
                callback?.onSuccess()
            } catch (e: Exception) {
                callback?.onFailure(e)
            }
        }
    }
}

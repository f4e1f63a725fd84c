package com.ixleto.iot.appsdk.liblanlink.sender.udp

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.SocketTimeoutException

/**
 * Sends one UDP datagram and hands on every datagram that comes back, decoded as UTF-8, until
 * readTimeout has passed or stop() is called; then onResult(null). It runs on the calling thread.
 * A socket failure while sending is thrown (SocketException); other failures reach onError.
 */
class UDPSender(
    private val sendData: ByteArray,
    private val isBroadcastAddress: Boolean,
    private val destIp: String,
    private val destPort: Int,
    private val broadcastSrcIp: String? = null,
) {
    /**
     * 接收超时(毫秒), counted from the send
     */
    var readTimeout = 5000

    /**
     * Source address of the last datagram received
     */
    @Volatile
    var lanDeviceIp: String? = null
        private set

    @Volatile
    private var socket: DatagramSocket? = null

    @Throws(SocketException::class)
    fun sendReceive(listener: OnResultListener<String?>) {
        val receiver = UdpSendReceiveListener(listener)
        try {
            // A broadcast leaves through the interface whose address it is bound to.
            val s = if (isBroadcastAddress && broadcastSrcIp != null) {
                DatagramSocket(0, InetAddress.getByName(broadcastSrcIp))
            } else {
                DatagramSocket()
            }
            socket = s
            s.use {
                s.broadcast = isBroadcastAddress
                s.send(DatagramPacket(sendData, sendData.size, InetAddress.getByName(destIp), destPort))
                val deadline = System.currentTimeMillis() + readTimeout
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val left = deadline - System.currentTimeMillis()
                    if (left <= 0) break
                    s.soTimeout = left.toInt()
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        s.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        break
                    } catch (e: SocketException) {
                        // closed by stop()
                        if (s.isClosed) break else throw e
                    }
                    lanDeviceIp = packet.address.hostAddress
                    receiver.onResult(packet.data.copyOfRange(packet.offset, packet.offset + packet.length))
                }
            }
        } catch (e: SocketException) {
            throw e
        } catch (e: IOException) {
            // e.g. a target address that does not resolve
            receiver.onError(IoTSDKError(e))
        } finally {
            socket = null
        }
        receiver.onResult(null)
    }

    /**
     * Ends a running sendReceive at once
     */
    fun stop() {
        socket?.close()
    }
}

/*
 * Finds IPv4 broadcast addresses on the device's non-loopback network interfaces and turns
 * InetAddress values into bare IP strings. Both lookups set java.net.preferIPv4Stack before
 * enumerating interfaces and skip loopback interfaces. getAllBroadcastAddress collects every
 * address that has a broadcast, while getBroadcastIP returns only the first one as text.
 */
package com.ixleto.iot.appsdk.liblanlink.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.ArrayList

internal object NetworkUtils {
    private const val logTag = "NetworkUtils"

    fun getAllBroadcastAddress(): List<InterfaceAddress> {
        System.setProperty("java.net.preferIPv4Stack", "true")

        val result: MutableList<InterfaceAddress> = ArrayList()

        val networkInterfaces = NetworkInterface.getNetworkInterfaces()

        while (networkInterfaces.hasMoreElements()) {
            val networkInterface = networkInterfaces.nextElement()

            if (networkInterface.isLoopback) {
                continue
            }
            for (interfaceAddress in networkInterface.interfaceAddresses) {
                val address = interfaceAddress.address
                val broadcast = interfaceAddress.broadcast
                IoTLogger.d(logTag, "interfaceAddress $address  $broadcast")
                // Addresses without a broadcast, such as IPv6 ones, are dropped here even though
                // they were logged above.
                if (interfaceAddress.broadcast != null) {
                    result.add(interfaceAddress)
                }
            }
        }

        return result
    }

    @Throws(SocketException::class)
    fun getBroadcastIP(): String? {
        System.setProperty("java.net.preferIPv4Stack", "true")

        val networkInterfaces = NetworkInterface.getNetworkInterfaces()

        while (networkInterfaces.hasMoreElements()) {
            val networkInterface = networkInterfaces.nextElement()

            if (networkInterface.isLoopback) {
                continue
            }
            for (interfaceAddress in networkInterface.interfaceAddresses) {
                return interfaceAddress.broadcast?.toString()?.substring(1) ?: continue
            }
        }

        // Reached only when no non-loopback interface has any address with a broadcast.
        return null
    }

    fun parseIPV4(inetAddress: InetAddress): String {
        var ip = inetAddress.toString()

        var startPos = ip.indexOf("/")

        startPos = if (startPos < 0) 0 else startPos + 1

        var endPos = ip.indexOf("%")
        endPos = if (endPos < 0) ip.length else endPos

        ip = ip.substring(startPos, endPos)

        return ip
    }
}

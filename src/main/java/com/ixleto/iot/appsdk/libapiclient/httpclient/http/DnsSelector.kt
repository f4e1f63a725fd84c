/*
 * Wraps the system DNS resolver as an OkHttp Dns and can reorder its answer so that IPv4 addresses
 * come first.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.Inet4Address
import java.net.InetAddress
import okhttp3.Dns

/**
 * SYSTEM 按系统顺序返回地址；IPV4_FIRST 把 IPv4 地址排在前面
 */
class DnsSelector(private val mode: Mode) : Dns {

    enum class Mode {
        SYSTEM,
        IPV4_FIRST,
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)
        return when (mode) {
            Mode.SYSTEM -> addresses
            // sortedBy is stable, so each family keeps the system's order. For example [v6a, v4a,
            // v6b, v4b] becomes [v4a, v4b, v6a, v6b].
            Mode.IPV4_FIRST -> addresses.sortedBy { if (it is Inet4Address) 0 else 1 }
        }
    }
}

package com.talmerex.robrtc.bean

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class Interface(
    val bssid: String = "",           // 设置默认值为空字符串
    val connected: Boolean = false,   // 设置默认值为 false
    val ip: String = "",              // 设置默认值为空字符串
    val mac: String = "",             // 设置默认值为空字符串
    val name: String = "",            // 设置默认值为空字符串
    val ssid: String = "",            // 设置默认值为空字符串
    val type: String = ""
)// 设置默认值为空字符串

package com.talmerex.robrtc.bean

/**
 * The robot's Wi-Fi setting inside Net_Info (wifi_config).
 */
data class WifiConfig(
    val enable: Boolean = false,
    val ssid: String = "",
    val connected: Boolean = false
)

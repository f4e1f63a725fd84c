package com.talmerex.robrtc.bean

/**
 * The robot's Wi-Fi setting in Net_Info: the network it was told to join and whether it is on it.
 */
data class WifiConfig(
    var enable: Boolean = false,
    var ssid: String = "",
    var connected: Boolean = false
)

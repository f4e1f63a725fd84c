package com.talmerex.robrtc.bean

/**
 * Get_wifiList reply data: the networks the robot sees.
 */
data class WifiList(
    var wifi_list: ArrayList<Wifi>? = null
) {
    data class Wifi(
        var ssid: String = "",
        var signal: Int = 0,
        var security: String = "",
        var bssid: String = ""
    )
}

/*
 * Wi-Fi settings actions: fetch the list on entry, or connect with a name and password that
 * default to empty.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class DeviceWifiSetIntent : MVIIntent{
    /**
     * 首次进入获取wifi列表
     */
    object LoadWifiList : DeviceWifiSetIntent()

    /**
     * 连接wifi
     */
    class ConnectWifi(
        val name: String = "",
        val password: String = ""
    ) : DeviceWifiSetIntent()
}

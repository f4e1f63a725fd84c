/*
 * Holds the Wi-Fi entries listed on the settings screen, empty by default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState
import com.talmerex.robrtc.bean.WifiSetBean

data class DeviceWifiSetState (
    val wifiList: ArrayList<WifiSetBean> = ArrayList()
): MVIState {

}

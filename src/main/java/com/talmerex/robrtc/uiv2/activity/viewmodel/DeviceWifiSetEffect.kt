/*
 * Tells the Wi-Fi settings screen whether loading the Wi-Fi list failed or succeeded.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class DeviceWifiSetEffect : MVIEffect{

    /**
     * 加载wifi列表失败
     */
    object LoadWifiListFailed : DeviceWifiSetEffect()
    /**
     * 加载wifi列表成功
     */
    object LoadWifiListSuccess : DeviceWifiSetEffect()
}

/*
 * The single intent the device view model handles: loading the device list.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class MyDeviceFragmentIntent:MVIIntent {
    //加载设备
    data object LoadDevices:MyDeviceFragmentIntent()
}

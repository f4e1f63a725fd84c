/*
 * Effects for the device management screen: an update dialog message and an error toast text.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class DeviceManageEffect : MVIEffect {

    class showUpdateDialog(val msg: String) :
        DeviceManageEffect()

    class showErrortoast(val msg: String) :
        DeviceManageEffect()
}

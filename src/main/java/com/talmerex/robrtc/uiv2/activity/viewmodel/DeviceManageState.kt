/*
 * Holds the device-management screen state, currently only a loading flag.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class DeviceManageState (
    val isLoad : Boolean = false
): MVIState {

}

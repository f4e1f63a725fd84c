/*
 * Holds the stream addresses shown on the screen, empty by default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.libext.bean.ConfigData
import com.talmerex.robrtc.base.MVIState

data class DeviceStreamManageState (
    val list: ArrayList<ConfigData.StreamDTO> = ArrayList()
): MVIState {

}

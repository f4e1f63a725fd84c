/*
 * Holds the LAN robot screen's device list as immutable state, which is empty until a new list is
 * copied in.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.robrtc.base.MVIState

data class LanRobotState(
    val list: List<CommonDeviceInfo> = emptyList(),
) : MVIState

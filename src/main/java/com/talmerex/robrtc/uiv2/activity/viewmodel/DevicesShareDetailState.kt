/*
 * Holds the list of users a device is shared with as immutable screen state, starting empty.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceSharedUser

data class DevicesShareDetailState(
    val list: List<DeviceSharedUser> = emptyList(),
) : MVIState

/*
 * Declares LAN robot requests; the only one asks for a device list given an ip string.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class LanRobotIntent : MVIIntent {
    data class GetDeviceList(val ip: String) : LanRobotIntent()
}

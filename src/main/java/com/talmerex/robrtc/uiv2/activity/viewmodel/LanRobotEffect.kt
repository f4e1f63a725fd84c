/*
 * Declares one-off LAN robot events; the only one signals that a device operation succeeded.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class LanRobotEffect : MVIEffect {
    object OnDeviceSuccess : LanRobotEffect()
}

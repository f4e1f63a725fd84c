/*
 * Screen state for ShareDevicePermissionViewModel; loading defaults to false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class ShareDevicePermissionState(val loading: Boolean = false) : MVIState {
}

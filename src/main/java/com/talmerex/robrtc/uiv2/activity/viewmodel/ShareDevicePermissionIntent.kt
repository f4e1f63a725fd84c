/*
 * Intent type for ShareDevicePermissionViewModel; it declares no subclasses.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class ShareDevicePermissionIntent : MVIIntent {
}

/*
 * Single user action that asks to accept a device share by its qrKey.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class ShareDeviceIntent : MVIIntent {
    class AcceptShareDevice(val qrKey: String) : ShareDeviceIntent()
}

/*
 * One-shot UI events for device sharing, each carrying a toast message to show.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class ShareDeviceEffect : MVIEffect {
    class ShowErrorToast(val msg: String) : ShareDeviceEffect()
    class ShowSuccessToast(val msg: String) : ShareDeviceEffect()
}

/*
 * Requests for LivePlayViewModel; GetLivePlayUrl carries the id of a device.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class LivePlayIntent : MVIIntent {
    class GetLivePlayUrl(val deviceId: String) : LivePlayIntent()
}

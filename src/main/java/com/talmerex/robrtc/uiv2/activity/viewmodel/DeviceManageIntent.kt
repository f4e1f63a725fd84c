/*
 * Two intents, OTAUpgrade and DoOTAUpgrade, each keyed only by a device iotId string.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class DeviceManageIntent : MVIIntent {
    class OTAUpgrade(val iotId: String) : DeviceManageIntent()
    class DoOTAUpgrade(val iotId: String) : DeviceManageIntent()
}

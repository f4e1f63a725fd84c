/*
 * View model for the share permission screen, built on the shared MVI base; it starts from a
 * default state.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel

class ShareDevicePermissionViewModel :
    BaseMVIViewModel<ShareDevicePermissionIntent, ShareDevicePermissionState, SharePerEffect>() {

    override fun initialState(): ShareDevicePermissionState {
        return ShareDevicePermissionState()
    }

    /**
     * Has an empty body, so any intent received here changes nothing.
     */
    override suspend fun processIntent(intent: ShareDevicePermissionIntent) {
    }

}

/*
 * User actions for MineViewModel: ask for device sharing or load user info.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class MineIntent : MVIIntent {
    data object PushShareDevice: MineIntent()
    data object GetUserInfo:MineIntent()
}

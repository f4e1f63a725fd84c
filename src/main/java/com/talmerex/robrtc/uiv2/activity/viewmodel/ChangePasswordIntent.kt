package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class ChangePasswordIntent : MVIIntent {
    /** Both passwords as typed; the view model sends their MD5. */
    data class ChangePassword(val oldPassword: String, val password: String) : ChangePasswordIntent()
}

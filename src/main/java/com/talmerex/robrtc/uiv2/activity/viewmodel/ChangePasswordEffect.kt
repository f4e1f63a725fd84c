package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class ChangePasswordEffect : MVIEffect {
    data class ShowToast(val message: String) : ChangePasswordEffect()
    /** The password changed: the user logs in again with the new one. */
    data object Quit : ChangePasswordEffect()
}

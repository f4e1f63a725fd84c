/*
 * One-off events for the login screen; ShowToast carries the message text.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class LoginEffect : MVIEffect {
    data class ShowToast(val message: String) : LoginEffect()
}

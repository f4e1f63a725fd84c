/*
 * One-time register screen events: error or success toasts carrying a message, and a completed
 * registration signal.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class RegisterFragmentEffect : MVIEffect {
    data class ShowErrorToast(val msg: String) : RegisterFragmentEffect()
    data class ShowSuccessToast(val msg: String) : RegisterFragmentEffect()
    object RegisterSuccess : RegisterFragmentEffect()
}

/*
 * One-off results of the password reset flow: a success signal, or a message to show as a success
 * or error toast.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class ForgetPasswordEffect : MVIEffect {
    object ResetPasswordSuccess : ForgetPasswordEffect()
    data class ShowSuccessToast(val msg: String) : ForgetPasswordEffect()
    data class ShowErrorToast(val msg: String) : ForgetPasswordEffect()
}

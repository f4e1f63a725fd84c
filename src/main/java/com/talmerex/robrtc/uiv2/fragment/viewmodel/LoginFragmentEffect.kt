/*
 * One-shot effects for login: error or success toast text, plus a login-success signal.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class LoginFragmentEffect : MVIEffect {
    data class ShowErrorToast(val msg: String): LoginFragmentEffect()
    data class ShowSuccessToast(val msg: String): LoginFragmentEffect()
    data object LoginSuccess : LoginFragmentEffect()
}

/*
 * Register screen actions: requesting a verification code for an account, or registering with
 * account, password and that code.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class RegisterFragmentIntent : MVIIntent {
    data class GetMobileCode(val account: String) : RegisterFragmentIntent()
    data class Register(
        val account: String,
        val password: String,
        val verifyCode: String
    ) : RegisterFragmentIntent()
}

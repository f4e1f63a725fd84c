/*
 * User actions for password reset: request a code for an account that may be null, or reset with
 * account, new password and code.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class ForgetPasswordIntent : MVIIntent {
    data class GetMobileCode(val account: String?) : ForgetPasswordIntent()
    data class ResetPassword(val account: String, val password: String, val code: String) :
        ForgetPasswordIntent()
}

/*
 * Two unregister actions: request a verification code for an account, or delete the user with a
 * code.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class UnRegisterIntent : MVIIntent {
    class UserDelete(val code: String) : UnRegisterIntent()
    class GetCode(val account:String) : UnRegisterIntent()
}

/*
 * Login view model that starts from a default LoginState, with processIntent matching any
 * LoginIntent in one branch.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel

class LoginViewModel : BaseMVIViewModel<LoginIntent, LoginState, LoginEffect>() {

    override fun initialState(): LoginState {
        return LoginState()
    }

    override suspend fun processIntent(intent: LoginIntent) {
        when (intent) {
            is LoginIntent -> {

            }
        }
    }
}

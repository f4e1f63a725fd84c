/*
 * Decides where the app goes after the splash screen. On GoNextPage it calls OpenAccount.autoLogin
 * and sends GoMain if that returns true, or GoLogin if it returns false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libaccount.OpenAccount

class NewSplashViewModel : BaseMVIViewModel<NewSplashIntent, NewSplashState, NewSplashEffect>() {

    override fun initialState(): NewSplashState {
        return NewSplashState()
    }


    override suspend fun processIntent(intent: NewSplashIntent) {
        when (intent) {
            is NewSplashIntent.GoNextPage -> {
                // autoLogin returns a Boolean directly, so the choice is made inside processIntent
                // without a callback.
                if (OpenAccount.autoLogin()){
                    sendEffect(NewSplashEffect.GoMain)
                }else{
                    sendEffect(NewSplashEffect.GoLogin)
                }
            }
        }
    }

}

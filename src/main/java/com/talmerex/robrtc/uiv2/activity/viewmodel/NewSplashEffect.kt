/*
 * Possible results of the splash step: open the main page or the login page.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class NewSplashEffect : MVIEffect {

    object GoMain : NewSplashEffect()

    object GoLogin : NewSplashEffect()

}

/*
 * Splash state with a single loading flag, false by default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class NewSplashState(
    val isLoading: Boolean = false
) : MVIState

/*
 * The only splash request: decide which page comes next.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class NewSplashIntent : MVIIntent {
    object GoNextPage : NewSplashIntent()
}

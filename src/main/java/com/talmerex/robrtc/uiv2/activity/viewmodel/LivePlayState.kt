/*
 * Live-play screen state holding only a loading flag, which has no default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class LivePlayState(val loading: Boolean) : MVIState {
}

/*
 * Screen state for ShareDeviceViewModel, holding only an isLoading flag that defaults to false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class ShareDeviceState(val isLoading: Boolean = false) : MVIState {
}

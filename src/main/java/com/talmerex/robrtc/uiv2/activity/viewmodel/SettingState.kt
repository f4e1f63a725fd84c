/*
 * Settings state with a single loading flag, false by default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class SettingState(
    val isLoading: Boolean = false
) : MVIState

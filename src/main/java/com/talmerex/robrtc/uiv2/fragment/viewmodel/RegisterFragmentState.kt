/*
 * Register screen state holding only a loading flag, false by default.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIState

data class RegisterFragmentState(
    val isLoading: Boolean = false,
) : MVIState

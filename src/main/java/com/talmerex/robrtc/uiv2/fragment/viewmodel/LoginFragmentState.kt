/*
 * Login screen state; isPassword defaults to true, so password mode is the starting mode.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIState

data class LoginFragmentState(val isPassword: Boolean = true) : MVIState

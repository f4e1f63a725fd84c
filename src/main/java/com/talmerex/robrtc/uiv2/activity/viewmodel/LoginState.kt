/*
 * Login screen state with one loading flag that defaults to false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class LoginState(val isLoading: Boolean = false) : MVIState

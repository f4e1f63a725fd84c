/*
 * Screen state for password reset, holding only a loading flag.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIState

data class ForgetPasswordState(val loading: Boolean) : MVIState

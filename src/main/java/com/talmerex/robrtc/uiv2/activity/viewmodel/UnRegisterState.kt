/*
 * Unregister screen state, holding only a loading flag that the view model starts as false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class UnRegisterState(
    val loading:Boolean,
) : MVIState

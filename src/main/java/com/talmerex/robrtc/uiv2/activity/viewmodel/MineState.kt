/*
 * State for MineViewModel: a loading flag, false by default, and user info, null until loaded.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo

data class MineState(
    val isLoading: Boolean = false,
    val userInfo:UserBaseInfo?=null
) : MVIState

package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

// State定义（UI状态）
data class UserProfileState(
    val nickName: String = "",
    val headUrl:String = "",
): MVIState

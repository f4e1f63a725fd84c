/*
 * Immutable main-screen state holding the device list, user info (null until set), an online count
 * and an integer refresh field, all empty or zero by default.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.robrtc.base.MVIState
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo

data class MainState(
    val list: List<CommonDeviceInfo> = emptyList(),
    val userInfo: UserBaseInfo?=null,
    val onlineCount : Int=0,
    val refresh:Int=0

) : MVIState

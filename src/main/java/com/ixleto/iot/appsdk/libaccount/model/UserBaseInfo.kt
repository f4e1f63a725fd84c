package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.model.UserAccount

/**
 * 登录用户的基本信息
 */
data class UserBaseInfo(
    val nickname: String?,
    val headImg: String?,
    val userAccount: UserAccount
)

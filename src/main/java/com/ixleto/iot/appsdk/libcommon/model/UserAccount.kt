package com.ixleto.iot.appsdk.libcommon.model

/**
 * 用户账号
 */
data class UserAccount(var account: String = "")

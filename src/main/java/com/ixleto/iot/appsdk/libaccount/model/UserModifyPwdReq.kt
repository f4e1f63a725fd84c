package com.ixleto.iot.appsdk.libaccount.model

/**
 * 修改密码请求：新旧密码均为 MD5
 */
data class UserModifyPwdReq(val oldMd5: String, val newMd5: String)

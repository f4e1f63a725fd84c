package com.ixleto.iot.appsdk.libaccount.model

/**
 * 重置密码请求：code 为 RESET_PWD 验证码
 */
data class UserResetPwdReq(val account: String, val md5Pwd: String, val code: String)

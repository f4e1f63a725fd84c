package com.ixleto.iot.appsdk.libaccount.model

/**
 * 注册请求：md5Pwd 为密码的 MD5，verifyCode 为 REGISTER 验证码
 */
data class UserRegisterReq(
    val identifyType: String,
    val identifierName: String,
    val authType: String,
    val md5Pwd: String,
    val verifyCode: String,
    val nickname: String?,
    val avatarUrl: String?
)

package com.ixleto.iot.appsdk.libaccount.model

/**
 * 登录请求：authenticationCode 为密码的 MD5 或短信验证码，由 authenticationType 决定
 */
data class UserLoginReq(
    val identifyType: String,
    val identifierName: String,
    val authenticationType: String,
    val authenticationCode: String,
    val appKey: String? = null,
    val deviceFingerprint: String? = null
)

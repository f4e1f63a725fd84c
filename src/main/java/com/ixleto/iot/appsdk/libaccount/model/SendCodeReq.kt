package com.ixleto.iot.appsdk.libaccount.model

/**
 * 发送短信验证码请求
 */
data class SendCodeReq(val identifierName: String, val verifyCodeType: String)

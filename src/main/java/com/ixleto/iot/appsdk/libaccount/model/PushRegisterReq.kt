/*
 * Request body of three optional client fields, null until filled.
 */
package com.ixleto.iot.appsdk.libaccount.model

/**
 * 推送注册请求：客户端信息由 ThirdPushApi 填写
 */
class PushRegisterReq {
    var clientAppVersion: String? = null
    var clientOsVersion: String? = null
    var clientExt: String? = null
}

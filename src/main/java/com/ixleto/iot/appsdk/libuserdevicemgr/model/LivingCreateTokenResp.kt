package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 绑定令牌: token binds the device, random is what the device reports back as bindToken
 */
class LivingCreateTokenResp {
    var token: String? = null
    var random: String? = null
}

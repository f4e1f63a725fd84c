package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

/**
 * 用户通知消息
 */
data class UserNotificationMessage(
    val id: String,
    val type: UserNotificationType,
    val data: JSONObject?,
)

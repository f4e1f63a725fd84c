package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

//通知消息
data class NotificationMessage(
    val id: String,//消息的执行id
    val type: NotificationType,//消息类型
    val iotId: String?,//设备唯一标识

    val data: JSONObject?,

    val lensId: Int?,   //监控镜头的id

    var productKey: String? = null,//产品key
    var deviceName: String? = null,
)

/*
 * Payload emitted to device subscribers. productKey and deviceName sit outside the constructor, so
 * equals, hashCode, toString and copy ignore them.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSONObject

/**
 * 专用NotificationMgr Message
 */
data class SpecialNotificationMessage(
    val id: String,  //消息ID
    val type: SpecialNotificationType,
    val iotId: String?,
    val data: JSONObject?,
    val lensId: Int?
) {
    var productKey: String? = null
    var deviceName: String? = null
}

/*
 * Event query result: an iotId and its events as raw fastjson objects.
 */
package com.ixleto.iot.appsdk.libthing.model

import com.alibaba.fastjson.JSONObject

data class ThingEventGetRsp(
    var iotId: String? = null,
    var eventList: List<JSONObject>? = null,
)

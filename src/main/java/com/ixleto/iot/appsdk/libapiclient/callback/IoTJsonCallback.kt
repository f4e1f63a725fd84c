package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

/**
 * A reply whose code is not 200 goes to onFailure with that code and message. On success the
 * data is converted to klass; a null klass keeps it as parsed (JSONObject or JSONArray).
 */
class IoTJsonCallback(private val callback: IoTCallback, private val klass: Class<*>?) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        callback.onFailure(request, exception)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        if (response.code != 200) {
            callback.onFailure(request, IoTSDKError(response.code, response.message))
            return
        }
        var data = response.data
        if (klass != null && data != null) {
            data = JsonUtils.parseJson(JsonUtils.toJsonString(data), klass)
            if (data == null) {
                callback.onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR))
                return
            }
        }
        val result = IoTResponseImpl(data, response.code, response.message)
        result.rawData = response.rawData
        callback.onResponse(request, result)
    }
}

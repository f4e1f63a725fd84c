/*
 * Fetches all current property values of one device from the gateway and caches the response under
 * the device's iotId. doRequest returns null instead of the response when there is no response
 * body or when its data holds a missing or empty propertyMap. refreshCache uses the same iotId key
 * to call updateCache with a null value.
 */
package com.ixleto.iot.appsdk.libthing

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

class PropertiesCache : RequestSampleCache<IoTResponse>() {
    private val cacheTag = "PropertiesCache"

    override fun getNewTag(): String {
        return cacheTag
    }

    override suspend fun doRequest(
        paramRequest: Map<*, *>,
    ): IoTResponse? {
        val response =  GatewayAPIUtil.authRequest(
            "/client/thing/properties/get/all",
            paramRequest,
            null
        )

        val rsp = response.response
        if (rsp == null) {
            return null
        } else {
            val data = rsp.data
            // The cast assumes data is a JSONObject; null data or data of another type throws here
            // rather than returning null.
            val result = (data as JSONObject).getJSONObject("propertyMap")
            if (result == null || result.isEmpty()) {
                IoTLogger.d(TAG, "doRequest empty propertyMap=$result")
                return null
            }
            return rsp
        }
    }

    override suspend fun getCacheKey(
        paramRequest: Map<*, *>
    ): String {
        // The request map must carry a String under "iotId"; a missing or non-String value throws
        // on the cast.
        return paramRequest["iotId"] as String
    }

    suspend fun refreshCache(paramRequest: Map<*, *>) {
        val iotId = paramRequest["iotId"] as String
        updateCache(iotId, null)
    }

}

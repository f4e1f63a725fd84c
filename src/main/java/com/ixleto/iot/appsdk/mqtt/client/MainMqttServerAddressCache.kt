/*
 * Supplies the main MQTT broker address through a cache-first RequestSampleCache configured with 5
 * * 1000L.
 */
package com.ixleto.iot.appsdk.mqtt.client

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.talmerex.robrtc.constant.HostSettings

/**
 * 主MQTT领域MQTT服务地址的缓存逻辑
 */
class MainMqttServerAddressCache : RequestSampleCache<String>(
    RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 1000L
) {
    private val tag = "MainMqttServerAddressCache"

    override fun getNewTag(): String {
        return tag
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // The key is the region when one is given, otherwise the iotId; iotId must be present as a
        // String.
        val iotId = params["iotId"] as String
        val region = params["region"] as String?
        if (region == null) {
            return iotId
        }
        return region
    }

    override suspend fun doRequest(params: Map<*, *>): String {
        // Returns the configured broker address regardless of params.
        return HostSettings.mqttBroker
    }
}

package com.ixleto.iot.appsdk.mqtt.client

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libsignaling.RegionManager

/**
 * MQTT server address of a device (by iotId): the broker of the region the device is in.
 */
class RegionMqttServerAddressCache : RequestSampleCache<String>(
    RequestSampleCache.CacheMode.CACHE_FIRST, 5 * 60 * 1000L
) {
    private val mainCache = MainMqttServerAddressCache()

    override fun getNewTag(): String = "RegionMqttServerAddressCache"

    override suspend fun getCacheKey(params: Map<*, *>): String = params["iotId"] as String

    override suspend fun doRequest(params: Map<*, *>): String? {
        val iotId = params["iotId"] as String
        val region = RegionManager.getDeviceCurrentRegion(iotId)?.region
        return mainCache.request(mapOf("iotId" to iotId, "region" to region))
    }
}

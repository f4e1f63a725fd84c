/*
 * Hands out one API client per cloud platform. The map lives in the companion object, so every
 * factory instance returns the same client for a given type.
 */
package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClient
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import java.util.concurrent.ConcurrentHashMap

/**
 * One IoTAPIClientImpl per platform, shared by every factory instance.
 */
class IoTAPIClientFactory {

    fun getClient(type: CloudPlatformTypeEnum): IoTAPIClient {
        // computeIfAbsent is atomic, so concurrent callers get a single client per type.
        return clients.computeIfAbsent(type) { IoTAPIClientImpl(it) }
    }

    companion object {
        private val clients = ConcurrentHashMap<CloudPlatformTypeEnum, IoTAPIClient>()
    }
}

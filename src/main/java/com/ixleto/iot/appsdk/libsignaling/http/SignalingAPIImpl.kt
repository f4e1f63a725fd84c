/*
 * Asks the gateway for signaling server addresses: the user's own by group, or a device's by
 * group, iotId and region. The device request can go through the regular or the special gateway.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

/**
 * 信令服务地址分配
 */
object SignalingAPIImpl {

    /**
     * 用户信令服务地址：SignalAddressInfo 列表的 JSON，失败时为 null
     */
    suspend fun assignUserSignalingAddress(group: String): String? {
        // A response without data, or with data of another type, gives null.
        val rsp = GatewayAPIUtil.authRequest(
            "/client/signaling/user/assign", mapOf("group" to group), SignalingAddressResp::class.java
        ).response?.data as? SignalingAddressResp
        val addresses = rsp?.addresses
        // An empty or missing list also gives null, so callers get either null or a non-empty JSON
        // array.
        return if (addresses.isNullOrEmpty()) null else JsonUtils.toJsonString(addresses)
    }

    suspend fun assignThingSignalingAddress(group: String, iotId: String, region: String?): SignalingAddressResp? {
        // region may be null and is put into the request map as null.
        return GatewayAPIUtil.authRequest(
            "/client/signaling/thing/assign",
            mapOf("group" to group, "iotId" to iotId, "region" to region),
            SignalingAddressResp::class.java
        ).response?.data as? SignalingAddressResp
    }

    /**
     * The same request as assignThingSignalingAddress, sent through SpecialGatewayAPIUtil instead.
     */
    suspend fun assignSpecialThingSignalingAddress(group: String, iotId: String, region: String?): SignalingAddressResp? {
        return SpecialGatewayAPIUtil.authRequest(
            "/client/signaling/thing/assign",
            mapOf("group" to group, "iotId" to iotId, "region" to region),
            SignalingAddressResp::class.java
        ).response?.data as? SignalingAddressResp
    }
}

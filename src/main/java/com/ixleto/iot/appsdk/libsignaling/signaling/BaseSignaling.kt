/*
 * Builds signalling request and response models for subclasses and keeps a map from each gateway
 * to its child devices. Every request passes through the shared builder, which refuses caller
 * params that hold the reserved compress keys. When the system block asks for it, the builder
 * swaps large params for a zipped Base64 payload. setGatewayDeviceRelevance fills the device map,
 * and other code reads it through the public field.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.SigCompressType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

open class BaseSignaling : EventEmitter() {

    // gateway key -> keys of its child devices
    val relevanceMap = LinkedHashMap<String, ArrayList<String>>()

    companion object {

        fun buildSignallingReqParams(
            productKey: String, deviceName: String, lensId: Int,
            msgId: String, method: String, params: Map<String, Any?>?, sys: SignallingReqSys?
        ): SignallingReqParams {
            var hasCompress = false
            if (params?.containsKey("compress") == true
                || params?.containsKey("compressData") == true
            ) {
                hasCompress = true
            }
            // The keys compress and compressData are reserved for the compressed form built below,
            // so a caller that supplies either one gets THING_SERVICE_FORBIDDEN.
            if (hasCompress) {
                throw IoTSDKError(ErrorCode.THING_SERVICE_FORBIDDEN)
            }
            // 开启压缩
            var realParams = params
            // Compression needs compressAck to be exactly 1 and the params JSON to be longer than
            // 512 characters. A 600-character JSON becomes a two-entry map, while 400 characters
            // or a null sys leaves params as given.
            if (sys?.compressAck != null
                && sys.compressAck == 1
                && JsonUtils.toJsonString(params).length > 512
            ) {
                realParams = mapOf(
                    Pair("compress", SigCompressType.ZIP_BASE64.type),
                    Pair("compressData", ZipBase64Util.compress(JsonUtils.toJsonString(realParams)))
                )
            }
            return SignallingReqParams(
                productKey, deviceName, lensId,
                msgId, method, realParams, sys
            )
        }
    }

    fun buildReqParams(
        productKey: String, deviceName: String, lensId: Int,
        msgId: String, method: String, params: Map<String, Any?>?
    ): SignallingReqParams {
        // Passes no system block, so requests built here are never compressed.
        return buildSignallingReqParams(productKey, deviceName, lensId, msgId, method, params, null)

    }

    fun buildRsp(
        id: String,
        method: String,
        lensId: Int,
        sc: String?,
        params: Map<String, Any?>?
    ): SignallingRsp {
        return SignallingRsp(id, lensId, method, sc, params)
    }

    fun setGatewayDeviceRelevance(
        gatewayDevice: SampleDeviceInfo,
        childDeviceList: List<SampleDeviceInfo>
    ) {
        // An empty child list returns early and leaves any earlier mapping for that gateway
        // intact; otherwise the gateway's list is replaced, not merged.
        if (childDeviceList.isEmpty()) return
        val gatewayKey = gatewayDevice.productKey + gatewayDevice.deviceName
        val childList = ArrayList<String>(childDeviceList.size)
        childDeviceList.forEach { info ->
            childList.add(info.productKey + info.deviceName)
        }
        relevanceMap[gatewayKey] = childList
    }

}

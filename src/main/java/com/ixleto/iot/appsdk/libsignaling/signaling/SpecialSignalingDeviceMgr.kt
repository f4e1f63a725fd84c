/*
 * Adapts the base signaling device manager to special devices by supplying the special thing
 * address request, its own preference cache key and the special token from the user info center.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SpecialSignalingDeviceMgr : BaseSignalingDeviceMgr() {

    override val TAG: String = "SpecialSignalingDeviceMgr"

    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String?
    ): SignalingAddressResp? {
        // Group, iotId and a possibly null region go straight to the special endpoint, and a null
        // response is returned unchanged.
        return SignalingAPIImpl.assignSpecialThingSignalingAddress(group, iotId, region)
    }

    override fun getCacheKey(): String {
        return "SP_KEY_SPECIAL_SIGNALING_REGION"
    }

    override fun getSpecialToken(): String {
        return IoTUserInfoCenter.specialToken
    }
}

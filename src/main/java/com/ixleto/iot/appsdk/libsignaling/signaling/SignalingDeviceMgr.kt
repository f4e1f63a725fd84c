/*
 * Fills in the device-manager hooks for the default signalling path. Address assignment goes
 * through SignalingAPIImpl, regions are cached under a fixed preference key, and the hooks report
 * the signed-in user's token and this tag.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SignalingDeviceMgr : BaseSignalingDeviceMgr() {

    override val TAG = "SignalingDeviceMgr"

    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String?
    ): SignalingAddressResp? {
        return SignalingAPIImpl.assignThingSignalingAddress(
            group,
            iotId,
            region
        )
    }

    private val CACHE_KEY = "SP_KEY_SIGNALING_REGION"
    override fun getCacheKey(): String {
        return CACHE_KEY
    }

    /**
     * The token is read again on each call, so a changed login is picked up.
     */
    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }

    override fun getTag(): String {
        return TAG
    }
}

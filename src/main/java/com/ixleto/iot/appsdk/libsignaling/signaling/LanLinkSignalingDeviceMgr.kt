/*
 * Supplies the LAN device channel for the shared signalling protocol. It builds the connection
 * client from the single address set on signalAddressInfo and reports a fixed token, the LAN
 * channel mode and its log tag.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import rtcx.im.sdk.SigConnection

object LanLinkSignalingDeviceMgr : AbstractSignalingProtocol() {
    private val TAG = "LanLinkSignalingDeviceMgr"

    var signalAddressInfo: SignalAddressInfo? = null

    override fun createSignalingClient(): SigConnection? {
        IoTLogger.d(TAG, "createSignalingClient signalAddressInfo=$signalAddressInfo")
        // With no address set this returns null; otherwise the one address is wrapped in a list,
        // turned into JSON and encoded, then passed with the current user id.
        return signalAddressInfo?.let {
            SigConnection.createClient(
                encodeAddress(JsonUtils.toJsonString(listOf(it))),
                IoTUserInfoCenter.userId.toString(),
                DirectoryMgrUtils.getAppCacheDir(),
                ""
            )

        }
    }

    override fun getToken(): String {
        return "lan_device_token"
    }

    override fun clearCache() {
    }

    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.LAN_DEVICE_CHANNEL
    }

    override fun getTag(): String {
        return TAG
    }
}

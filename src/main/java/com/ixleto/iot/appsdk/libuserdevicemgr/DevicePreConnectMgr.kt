/*
 * Sends a live pre-connect service call to an online device through one of three signaling
 * managers, and throttles repeats with an expiry time kept in shared preferences; the one-argument
 * overload calls the full one with lens 0 and channel 0.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import kotlin.jvm.JvmStatic

/**
 * Sends a live pre-connect request to online devices, at most once per 15 seconds for each device and lens.
 */
object DevicePreConnectMgr {
    /**
     * Expiry times by iotId, consulted before the stored preference value.
     */
    private val preConnectExpiries = LinkedHashMap<String, Long>()

    @Deprecated(
        "use IoTPlayPreConnectMgr.notifyDevicePreConnect(DeviceInfo) instead",
        ReplaceWith("notifyDevicePreConnect(DeviceInfo)", " com.ixleto.iot.appsdk.libplayer.IoTPlayPreConnectMgr")
    )
    fun preConnect(deviceInfo: DeviceInfo, lensId: Int, streamChannelId: Int) {
        if (deviceInfo.status != DeviceStatus.ONLINE.status) {
            return
        }
        // One stored expiry per product key, device name and lens, so each lens of a device is
        // throttled separately.
        val keyCache = "SP_KEY_LIVE_PRE_CONNECT${deviceInfo.productKey}${deviceInfo.deviceName}${lensId}"
        val lastTtl = preConnectExpiries[deviceInfo.iotId] ?: SharedPreferenceUtil.getLong(keyCache, -1)
        // A missing entry reads as -1 and passes. Example: a send at t=0 stores 15000, a call at
        // t=10000 is skipped, and a call at t=16000 sends again.
        if (lastTtl <= 0 || lastTtl < System.currentTimeMillis())  {
            // 等时间到了再刷新ttl
            val ttl = System.currentTimeMillis() + 15000L
            SharedPreferenceUtil.putLong(keyCache, ttl)
            // Special devices take precedence over LAN devices when both flags are set; all others
            // use the default manager.
            val signalingProtocol = when {
                deviceInfo.isSpecialDevice -> SpecialSignalingDeviceMgr
                deviceInfo.isLanDevice -> LanLinkSignalingDeviceMgr
                else -> SignalingDeviceMgr
            }
            // The stream is named device_lens_channel, for example "cam_1_0" for lens 1 and
            // channel 0; the null listener means any reply is ignored.
            signalingProtocol.invokeThingService(
                deviceInfo.productKey,
                deviceInfo.deviceName,
                lensId,
                ThingInvokeServiceType.LIVE_PRE_CONNECT.identifier,
                mapOf(
                    "Stream" to  "${deviceInfo.deviceName}_${lensId}_${streamChannelId}",
                    "Channel" to streamChannelId.toString(),
                    "Protocol" to ThingMediaGetProtocol.RTC.type,
                    "App" to deviceInfo.productKey
                ),
                null
            )
        }
    }

    @Deprecated(
        "use IoTPlayPreConnectMgr.notifyDevicePreConnect(DeviceInfo) instead",
        ReplaceWith("notifyDevicePreConnect(DeviceInfo)", " com.ixleto.iot.appsdk.libplayer.IoTPlayPreConnectMgr")
    )
    @JvmStatic
    fun preConnect(deviceInfo: DeviceInfo) {
        preConnect(deviceInfo, 0, 0)
    }
}

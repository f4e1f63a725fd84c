/*
 * Handles the reply to a device picture request. It parses the payload into a ThumbnailInfo, hands
 * it to the caller, and then updates the caches in DeviceThumbnailMgr and a copy in preferences.
 * Errors are logged and passed on to the caller.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ThumbnailInfo
import java.lang.ref.SoftReference

internal class ThumbnailInvokeListener(
    private val deviceInfo: DeviceInfo,
    private val wrapper: OnResultListenerWrapper<ThumbnailInfo>,
    private val cacheKey: String,
    private val preferenceKey: String
): OnResultListener<SignallingRsp> {
    override fun onError(error: IoTSDKError) {
        IoTLogger.e("DeviceThumbnailMgr", "getLiveThumbnail ${deviceInfo.iotId}", error)
        wrapper.onError(error)
    }

    override fun onResult(result: SignallingRsp) {
        // Round-trips result.data through a JSON string to map it onto ThumbnailInfo; a null
        // result means parsing produced nothing.
        val data = JsonUtils.parseJson(
            JsonUtils.toJsonString(result.data),
            ThumbnailInfo::class.java
        )
        if (data != null) {
            // Set from the requesting device rather than taken from the payload.
            data.iotId = deviceInfo.iotId
            wrapper.onResult(data)
            // The lock on DeviceThumbnailMgr keeps the backup, the current entry and the
            // preference write together for other code that holds the same lock.
            synchronized(DeviceThumbnailMgr) {
                // The previous soft reference, which may be null, becomes the backup before it is
                // replaced.
                DeviceThumbnailMgr.mDeviceThumbnailBackupMap[cacheKey] =
                    DeviceThumbnailMgr.mDeviceThumbnailMap.get(cacheKey)
                DeviceThumbnailMgr.mDeviceThumbnailMap[cacheKey] = SoftReference(data)
                SharedPreferenceUtil.putString(preferenceKey, JsonUtils.toJsonString(data))
            }
        } else {
            // The caller's wrapper gets no callback on this path.
            IoTLogger.e("DeviceThumbnailMgr", "getLiveThumbnail  ${deviceInfo.iotId} ${result}")
        }
    }
}

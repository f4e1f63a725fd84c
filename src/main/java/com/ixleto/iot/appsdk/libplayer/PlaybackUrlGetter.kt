/*
 * Fetches a cloud playback URL for a device and a time window, cached by RequestSampleCache in
 * cache-first mode. doRequest reads deviceInfo and seekParam from the params map, widens windows
 * that are too short, picks the lens, then turns the callback API of CloudPlayback or
 * SpecialCloudPlayback into a suspend result. Any error yields null.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.SpecialCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PlaybackUrlGetter : RequestSampleCache<String>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    600000,
    601000
) {
    override fun getNewTag(): String = "PlaybackUrlGetter"

    override suspend fun doRequest(params: Map<*, *>): String? {
        // Both entries must be present with these types; otherwise the cast throws.
        val deviceInfo = params["deviceInfo"] as IoTDeviceInfo
        val seekParam = params["seekParam"] as IoTPlayerSeekParam
        return fetchPlayUrl(deviceInfo, seekParam)
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        var seekParam = params["seekParam"] as IoTPlayerSeekParam
        var deviceInfo = params["deviceInfo"] as IoTDeviceInfo
        // The key is iotId, beginTime, endTime and lensId joined with "_", e.g. "dev1_1000_5000_0",
        // so requests for another lens or window get their own cached URL.
        return "${deviceInfo.iotId}_${seekParam.beginTime}_${seekParam.endTime}_${deviceInfo.lensId}"
    }

    private suspend fun fetchPlayUrl(deviceInfo: IoTDeviceInfo, seekParam: IoTPlayerSeekParam): String? {
        val beginTime = seekParam.beginTime
        var endTime = seekParam.endTime

        // 兼容，当结束时间和开始时间相同使用默认的结束时间
        if (endTime == beginTime) {
            //加5分钟
            endTime = beginTime + 5 * 60 * 1000
        }
        // 兼容，当结束时间和开始时间小于15s使用默认的结束时间
        if (endTime - beginTime < 15 * 1000) {
            // For example, begin 1000 with end 1000 becomes end 301000, and begin 1000 with end
            // 6000 becomes end 16000. A negative span also ends up at 15 s. The cache key still
            // uses the unadjusted endTime.
            endTime = beginTime + 15 * 1000
        }

        // Lens 0 is used when lensId is null or when the device supports joined lens streams;
        // otherwise the device's own lens is used.
        val lensId = (deviceInfo.lensId ?: 0).let {
            if (deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM))
                0 else it
        }

        // Used only as a log label.
        val key = "${deviceInfo.deviceName}_$lensId"
        val vodUrlGetReq =
            VodUrlGetReq(deviceInfo.iotId, beginTime, endTime, lensId)

        // Suspends until one of the listener methods resumes; if neither fires, the caller stays
        // suspended.
        return suspendCoroutine { continuation ->
            val callback = object : OnResultListener<VodUrlRsp> {
                override fun onError(error: IoTSDKError) {
                    IoTLogger.e(TAG, "$key getPlayUrl ", error)
                    // Errors become a null URL rather than an exception.
                    continuation.resume(null)
                }

                override fun onResult(result: VodUrlRsp) {
                    IoTLogger.d(TAG, "$key getPlayUrl url=${result.vodUrl}")
                    continuation.resume(result.vodUrl)
                }
            }

            if (deviceInfo.isSpecialDevice)
                SpecialCloudPlayback.getVodPlayUrl(vodUrlGetReq, callback)
            else
                CloudPlayback.getVodPlayUrl(vodUrlGetReq, callback)
        }
    }
}

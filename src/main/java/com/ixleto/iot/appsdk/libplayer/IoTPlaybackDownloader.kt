/*
 * Downloads a device's cloud recording for a time range into local files. It first asks the cloud
 * playback service for a VOD URL, then feeds that URL to a POLARISStream2Mp4 converter. start
 * builds and configures the converter and tags the URL request with a fresh ID; the answer starts
 * the conversion only if that ID is still current. stop tears the converter down and clears the
 * ID, so a second start does nothing until stop has run. Converter errors, progress and output
 * paths go to the caller's listener through a wrapper.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.Stream2Mp4.POLARISStream2Mp4
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.SpecialCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlaybackDownloader
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListener
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListenerWrapper
import com.ixleto.iot.appsdk.libplayer.model.IoTPlaybackDownloadFileOption
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.io.IOException

class IoTPlaybackDownloader(
    private val mDeviceInfo: DeviceInfo,
    private val mFileOption: IoTPlaybackDownloadFileOption,
    downloaderListener: IoTPlaybackDownloadListener,
) : IIoTPlaybackDownloader {
    private val mDownloaderListener = IoTPlaybackDownloadListenerWrapper(downloaderListener)

    /**
     * Non-null while a download is set up; start refuses to run again until stop resets it. It is
     * marked volatile so a write on one thread is visible to callback threads.
     */
    @Volatile
    private var mStream2Mp4: POLARISStream2Mp4? = null

    /**
     * ID of the VOD URL request whose answer may still start the conversion. stop and each new
     * start replace it, which turns any earlier answer stale.
     */
    @Volatile
    private var currentReqId = ""

    companion object {
        private const val TAG = "IoTPlaybackDownloader"
    }

    @Throws(IOException::class)
    override fun start(
        startTime: Long,
        endTime: Long,
        isHasAudio: Boolean,
        isHasVideo: Boolean,
        outputFileType: Int,
        outputQuality: Int,
        lensId: Int?
    ) {
        if (mStream2Mp4 != null) {
            IoTLogger.w(TAG, "started, please stop first")
            return
        }

        IoTLogger.i(TAG, "call start")
        mStream2Mp4 = POLARISStream2Mp4(
            if (PlayerConfigConstants.ENABLE_MEDIA_PLAYER_LOG) 0 else 4,
            ""
        )
        mStream2Mp4?.also {
            it.create(object : POLARISStream2Mp4.PolarisStream2Mp4Listener {
                override fun onInfo(code: Int, msg: String?) {
                    IoTLogger.i(
                        TAG, "stream2mp4 onInfo code=$code msg=$msg"
                    )
                }

                override fun onError(errorCode: Int) {
                    IoTLogger.e(
                        TAG, "stream2mp4 onInfo code=$errorCode"
                    )
                    mDownloaderListener.onError(errorCode)
                }

                override fun onProgress(progress: Long, finish: Boolean) {
                    mDownloaderListener.onProgress(progress, finish)
                }

                override fun onFilePath(path: String?) {
                    mDownloaderListener.onFilePath(path)
                }
            })
            // Only options that are actually set are applied; an unset basename, font path,
            // duration or logo path leaves that converter setting untouched.
            it.setPath(mFileOption.saveDirection)
            if (!mFileOption.fileBasename.isNullOrEmpty()) {
                it.setBaseFileName(mFileOption.fileBasename)
            }
            if (!mFileOption.waterMarkerFontPath.isNullOrEmpty()) {
                it.setFontPath(mFileOption.waterMarkerFontPath)
            }
            // A maxFileDuration of null, zero or below never reaches setFileLength; for example,
            // 300 is passed on as 300.0f.
            if (mFileOption.maxFileDuration != null && mFileOption.maxFileDuration!! > 0) {
                it.setFileLength(mFileOption.maxFileDuration!!.toFloat())
            }

            if (!mFileOption.imgWatermarkParam?.path_of_logo.isNullOrEmpty()) {
                it.setLogoOsdParam(mFileOption.imgWatermarkParam)
            }
        }
        val iotId = mDeviceInfo.iotId
        val requestId = IDMakeUtils.getUUID()
        this.currentReqId = requestId
        val vodUrlListener: OnResultListener<VodUrlRsp> = object : OnResultListener<VodUrlRsp> {
            override fun onError(error: IoTSDKError) {
                // Ignore results of a request that was replaced or stopped
                if (currentReqId != requestId) {
                    return
                }
                IoTLogger.e(TAG, "$iotId onError error=", error)
                mDownloaderListener.onError(60601)
            }

            override fun onResult(result: VodUrlRsp) {
                if (currentReqId != requestId) {
                    return
                }
                IoTLogger.d(
                    TAG, "$iotId onResult download url=${result.vodUrl}"
                )
                // An empty URL is treated as a failure by routing through onError, which passes
                // the same request check and reports the same fixed code as a failed request.
                if (result.vodUrl.isEmpty()) {
                    this.onError(IoTSDKError())
                    return
                }
                // The time range goes in a long array after a leading 1. The flags are passed
                // video first and then audio, the reverse of start's parameter order. The ?. call
                // does nothing if the converter has already been cleared.
                mStream2Mp4?.start(
                    result.vodUrl, longArrayOf(
                        1,
                        startTime,
                        endTime
                    ), isHasVideo, isHasAudio, outputFileType, outputQuality

                )
            }
        }
        this.requestVodUrl(startTime, endTime, vodUrlListener, lensId)
    }

    /**
     * Works even when idle: the converter call is skipped when it is null, and replacing the ID
     * makes any pending URL answer be ignored.
     */
    override fun stop() {
        IoTLogger.i(TAG, "called stop")
        mStream2Mp4?.stop()
        mStream2Mp4 = null
        currentReqId = ""
    }

    /**
     * Picks the special or regular cloud playback service from the device flag and passes the
     * caller's listener straight to it, so the result arrives there and not here.
     */
    fun requestVodUrl(
        startTime: Long,
        endTime: Long,
        listener: OnResultListener<VodUrlRsp>,
        lensId: Int?
    ) {
        val iotId = mDeviceInfo.iotId
        IoTLogger.i(
            TAG,
            "$iotId download url param :${startTime}-${endTime} ",
        )
        val param = VodUrlGetReq(iotId, startTime, endTime, lensId)

        if (mDeviceInfo.isSpecialDevice) {
            SpecialCloudPlayback.getVodPlayUrl(vodUrlGetReq = param, listener = listener)
        } else {
            CloudPlayback.getVodPlayUrl(vodUrlGetReq = param, listener = listener)
        }
    }

}

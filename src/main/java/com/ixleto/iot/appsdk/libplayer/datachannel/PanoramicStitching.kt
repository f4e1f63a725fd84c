/*
 * Runs one panoramic capture at a time over the device data channel. startStitching ends any
 * earlier run, resets state under the images lock, arms a timeout and sends the start command. The
 * answer supplies picNum, and each pushed event appends one picture. Both paths call
 * checkAllArrived, which hands a copy to StitchImagesTask once enough pictures are held. The
 * collecting flag, changed only under that lock, lets only the first of completion, timeout, error
 * or stop end a run.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.model.DeviceAngleInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import com.talmerex.standin.natives.PanoramaStitcher

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全景拼接：经数据通道请设备开始拍摄（START_PANORAMIC_STITCHING，应答为 DeviceAngleInfo），
 * 设备随后以 PanoramicPictureArrived 请求逐张推来图片（图片在请求体中），收齐 picNum 张后由
 * StitchImagesTask 拼接，ImageSaveTask 存到 imagePath。
 */
class PanoramicStitching(context: Context, deviceInfo: IoTDeviceInfo) : OperateByDataChannel(context, deviceInfo), IPanoramicStitching {

    companion object {
        private const val TAG = "DataChannel:PanoramicStitching"
        /**
         * Event the device raises for each picture. The init callback takes the bytes from the
         * second argument and ignores anything else.
         */
        const val IMG_ARRIVED_METHOD = "PanoramicPictureArrived"
        const val DEFAULT_TIMEOUT_MS = 60_000L
    }

    val stitcher = PanoramaStitcher()
    val imagePath: String = File(context.filesDir, "panoramic_${deviceInfo.deviceName}.jpg").path

    /** Passed to the stitcher with the device's hfov. */
    var stitchParam: String? = null

    /**
     * Null until the start answer is parsed, and reset at each start. While it is null,
     * checkAllArrived keeps waiting.
     */
    @Volatile
    var deviceAngleInfo: DeviceAngleInfo? = null
    @Volatile
    var resultListener: OnResultListener<Bitmap>? = null
    @Volatile
    var stitchedWidth = 0
    @Volatile
    var stitchedHeight = 0

    /** "x,angle;x,angle;..." from the stitcher, x ascending. */
    @Volatile
    var anglePointArray: String? = null

    /**
     * The current run's pictures in arrival order. The list is also the lock for collecting and
     * for run resets.
     */
    private val images = mutableListOf<ByteArray>()
    /**
     * True only while a run gathers pictures. Whichever code flips it to false under the lock
     * decides how the run ends.
     */
    @Volatile
    private var collecting = false
    private var timeoutJob: Job? = null

    init {
        // Registered once at construction, so pushes outside a run still reach onImgArrived, which
        // drops them while collecting is false.
        addEventListener(IMG_ARRIVED_METHOD, object : PanoramicStitchingOnImgArrived {
            override fun onEvent(vararg args: Any?) {
                (args.getOrNull(1) as? ByteArray)?.let { onImgArrived(it) }
            }
        })
    }

    override fun startStitching(listener: OnResultListener<Bitmap>?) {
        startStitching(listener, DEFAULT_TIMEOUT_MS)
    }

    override fun startStitching(listener: OnResultListener<Bitmap>?, timeoutMs: Long) {
        stopStitching()
        synchronized(images) {
            images.clear()
            deviceAngleInfo = null
            resultListener = OnResultListenerWrapper(listener)
            collecting = true
        }
        // The timer starts before the command is sent. If it fires after the run has ended,
        // failCollecting finds collecting false and does nothing.
        timeoutJob = GlobalScope.launch {
            delay(timeoutMs)
            IoTLogger.e(TAG, "startStitching timeout ${images.size}/${deviceAngleInfo?.picNum} $this")
            failCollecting()
        }
        sendCmdData("RTCX_${SignalingHelper.getUniqueSeq()}", DataChannelCmdEnum.START_PANORAMIC_STITCHING.reqId,
            buildParams(DataChannelCmdEnum.START_PANORAMIC_STITCHING), null, object : OnResultListener<DataChanelSigRsp> {
                override fun onError(error: IoTSDKError) {
                    IoTLogger.e(TAG, "startStitching failed $this", error)
                    failCollecting()
                }

                override fun onResult(result: DataChanelSigRsp) {
                    val info = JsonUtils.parseJson(JsonUtils.toJsonString(result.signallingRsp?.data), DeviceAngleInfo::class.java)
                    // An unparsable answer or a picNum of 0 or less fails the run through the same
                    // path as a send error.
                    if (info == null || info.picNum <= 0) return onError(IoTSDKError(ErrorCode.PANORAMIC_STITCHING_FAILED))
                    deviceAngleInfo = info
                    // Pictures pushed before this answer are already in the list, so the check
                    // must run here too.
                    checkAllArrived()
                }
            }, timeoutMs)
    }

    private fun buildParams(cmd: DataChannelCmdEnum): SignallingReqParams = BaseSignaling.buildSignallingReqParams(
        deviceInfo.productKey, deviceInfo.deviceName, deviceInfo.lensId ?: 0, SignalingHelper.getUniqueSeq().toString(),
        cmd.method, null, SignallingReqSys(1, null, 2, null))

    private fun onImgArrived(body: ByteArray) {
        synchronized(images) {
            if (!collecting) return
            // Example: with picNum 5, the fifth picture makes the size 5 and checkAllArrived
            // starts stitching.
            images.add(body)
        }
        checkAllArrived()
    }

    /** Pictures may come before the start answer, so both ends check. */
    private fun checkAllArrived() {
        val list = synchronized(images) {
            val picNum = deviceAngleInfo?.picNum ?: return
            // This is an at-least test, not equality: if 6 pictures came before an answer of
            // picNum 4, all 6 go to the stitcher.
            if (!collecting || images.size < picNum) return
            collecting = false
            images.toList()
        }
        timeoutJob?.cancel()
        IoTLogger.i(TAG, "all ${list.size} pictures arrived $this")
        GlobalScope.launch(Dispatchers.IO) { StitchImagesTask(list, this@PanoramicStitching).run(this) }
    }

    /**
     * Reports PANORAMIC_STITCHING_FAILED at most once per run. It does not send the stop command
     * to the device.
     */
    private fun failCollecting() {
        synchronized(images) {
            if (!collecting) return
            collecting = false
        }
        resultListener?.onError(IoTSDKError(ErrorCode.PANORAMIC_STITCHING_FAILED))
        onPanoramicCompleted()
    }

    fun saveFile(bitmap: Bitmap, anglePointArray: String?) {
        ImageSaveTask(bitmap, anglePointArray, this).run()
    }

    /** The run ends, stitched or not; a run started since then goes on. */
    fun onPanoramicCompleted() {
        synchronized(images) {
            // A run started in the meantime owns the list and its own timeout, so neither is
            // touched.
            if (collecting) return
            images.clear()
        }
        timeoutJob?.cancel()
        IoTLogger.i(TAG, "onPanoramicCompleted $this")
    }

    /**
     * Decodes from disk on each call. Returns null when no file exists or decodeFile cannot read
     * it.
     */
    override fun getStitchingImage(): Bitmap? =
        if (File(imagePath).isFile) BitmapFactory.decodeFile(imagePath) else null

    override fun getPanoramicImageWidth(): Int = stitchedWidth

    override fun getPanoramicImageHeight(): Int = stitchedHeight

    /** The angle at xOffset, interpolated between the stitcher's points; null outside them. */
    override fun getAngleHorizontal(xOffset: Int): Float? {
        // Pairs without exactly one comma are skipped, and an empty string yields no points. A
        // number that does not parse throws NumberFormatException.
        val points = anglePointArray?.split(";")?.mapNotNull { p ->
            p.split(",").takeIf { it.size == 2 }?.let { (x, a) -> x.toFloat() to a.toFloat() }
        } ?: return null
        // The first segment containing xOffset wins, so a shared endpoint takes the left segment's
        // value. Example: points 0,0;100,40 with xOffset 25 give 0 + 40·25/100 = 10.
        for (i in 0 until points.size - 1) {
            val (x0, a0) = points[i]
            val (x1, a1) = points[i + 1]
            if (xOffset >= x0 && xOffset <= x1) {
                return if (x1 == x0) a0 else a0 + (a1 - a0) * (xOffset - x0) / (x1 - x0)
            }
        }
        return null
    }

    override fun stopStitching() {
        // Reads and clears collecting in one locked step, so repeated stops, and stops after
        // completion or failure, send nothing. The result listener is not told.
        val wasCollecting = synchronized(images) { collecting.also { collecting = false } }
        if (wasCollecting) {
            IoTLogger.i(TAG, "stopStitching $this")
            sendCmdData("RTCX_${SignalingHelper.getUniqueSeq()}", DataChannelCmdEnum.STOP_PANORAMIC_STITCHING.reqId,
                buildParams(DataChannelCmdEnum.STOP_PANORAMIC_STITCHING), null, null)
            onPanoramicCompleted()
        }
    }

    override fun destroy() {
        IoTLogger.i(TAG, "destroy $this")
        stopStitching()
        super.destroy()
    }
}

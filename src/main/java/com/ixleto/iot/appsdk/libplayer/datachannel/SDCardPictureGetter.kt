/*
 * Fetches one picture from a device's SD card over the data channel and hands it back as a Bitmap.
 * getPicture builds signalling params for GET_SDCARD_PIC and sends them with the inherited
 * sendCmdData. The callback then checks the JSON metadata and decodes the binary body. A transport
 * error, empty metadata or a failed decode each reaches the caller as an IoTSDKError through the
 * wrapped listener.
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
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.ThumbnailRsp
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper

class SDCardPictureGetter(context: Context, deviceInfo: IoTDeviceInfo) : OperateByDataChannel(context, deviceInfo, 50L, 2, 9999), ISDCardPictureGetter {

    companion object {
        private const val TAG = "DataChannel:SDCardPictureGetter"
    }

    override fun destroy() {
        IoTLogger.i(TAG, "destroy $this")
        super.destroy()
    }

    override fun getPicture(
        picId: String,
        listener: OnResultListener<Bitmap>,
        timeoutMS: Long
    ) {
        val listenerWrapper = OnResultListenerWrapper(listener)
        val dcCmdEnum: DataChannelCmdEnum = DataChannelCmdEnum.GET_SDCARD_PIC
        // The request carries a list of ids, so the single id goes in a one-element array.
        val data: Map<String, Any?> = mapOf("PicIds" to arrayOf(picId))
        // A missing lensId becomes 0; getUniqueSeq is called again for the call id below, so the
        // two sequence values are separate draws.
        val params: SignallingReqParams = BaseSignaling.buildSignallingReqParams(
            deviceInfo.productKey, deviceInfo.deviceName, deviceInfo.lensId ?: 0, SignalingHelper.getUniqueSeq().toString(),
            dcCmdEnum.method, data, SignallingReqSys(1, null, 2, null))

        sendCmdData("RTCX_${SignalingHelper.getUniqueSeq()}", dcCmdEnum.reqId, params, null, object : OnResultListener<DataChanelSigRsp>{
            override fun onError(error: IoTSDKError) {
                IoTLogger.e(TAG, "getPicture failed $this", error)
                listenerWrapper.onError(error)
            }

            override fun onResult(result: DataChanelSigRsp) {
                val signallingRsp = result.signallingRsp

                // The data is turned back into JSON and parsed as ThumbnailRsp to read typed
                // fields; a failed parse or a picSize of 0 goes through this object's onError,
                // which logs and forwards SDCARD_PICTURE_FAILED.
                val thumbnail = JsonUtils.parseJson(JsonUtils.toJsonString(signallingRsp?.data), ThumbnailRsp::class.java)
                if (thumbnail == null || thumbnail.picSize == 0) return onError(IoTSDKError(ErrorCode.SDCARD_PICTURE_FAILED))
                // The image bytes arrive in result.body, apart from the JSON data, and
                // decodeByteArray returns null for bytes it cannot decode.
                val decodeByteArray = BitmapFactory.decodeByteArray(result.body, 0, result.body.size)
                if (decodeByteArray == null){
                    IoTLogger.e(TAG, "getPicture decoded failed: bodySize=${result.body.size} $thumbnail $this")
                    listenerWrapper.onError(IoTSDKError(ErrorCode.SDCARD_PICTURE_DECODE_FAILED))
                    return
                }
                listenerWrapper.onResult(decodeByteArray)
            }
        }, timeoutMs = timeoutMS)
    }
}

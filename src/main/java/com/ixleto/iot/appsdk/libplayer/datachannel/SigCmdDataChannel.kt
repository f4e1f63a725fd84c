/*
 * Wraps one shared RTC stream channel per device and routes traffic over it in both directions.
 * The constructor connects at once: DataChannelMgr lends a channel and this object registers as
 * its data listener. Status callbacks then clear isConnecting, reset or count retries, and release
 * a failed channel before reconnecting. Sends choose a JSON header by whether signalling params
 * are given, and received data is sorted by its header between the signalling and business
 * listeners. destroy marks the object dead so no later callback reconnects.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 设备数据通道：从 DataChannelMgr 取 P2P（取不到则 CMS）流通道，在其上收发。
 * 业务数据以 cmdId 1~1000 发送，头为 {"batchId":...}；信令以 DataChannelCmdEnum.reqId 发送，头为请求 JSON。
 * 收到的数据头含 method 时为信令（含 code 为应答，否则为设备请求），否则交给业务监听。
 * 通道出错时最多重连 retryMax 次。
 */
class SigCmdDataChannel(
    private val context: Context,
    private val deviceInfo: IoTDeviceInfo,
    private val retryMax: Int,
    private val sendDataTimeout: Int,
    private val dataChannelParams: DataChannelParams?
) : IoTRtcPlayerStreamChannel.OnDataChannelListener {

    companion object {
        private const val TAG = "SigCmdDataChannel"
    }

    /**
     * 通道结果码（与 POLARISRtStreamChanModule 的 POLARIS_RTC_RES_* 一致）。
     */
    enum class POLARISRtcErrorCode(val code: Int) {
        POLARIS_RTC_RES_SUCCESS(0),
        POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED(-2),
        POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT(-5)
    }

    /**
     * Null before connect, after a failed lookup, after release and after destroy.
     */
    @Volatile
    private var channel: IoTRtcPlayerStreamChannel? = null
    private var dataChannelListener: IoTOnDataChannelListener? = null
    private var signalDataChannelListener: OnSignalDataChannelListener? = null
    /**
     * Failures reconnected since the last successful open. Example: retryMax 2 allows two
     * reconnects, and the third failure is final.
     */
    private var retryCount = 0

    @Volatile
    private var destroyed = false

    /**
     * True from connect until the first status callback; cleared at once when no channel is found.
     */
    @Volatile
    var isConnecting = false
        private set

    val isValidChannel: Boolean
        get() = channel?.isDataChannelOpened == true

    init {
        // Runs before any listener can be set, which is why setOnDataChannelListener reports the
        // current outcome.
        connect()
    }

    /**
     * Does nothing while a channel is held or after destroy. CMS is tried only when DataChannelMgr
     * returns no P2P channel.
     */
    @Synchronized
    private fun connect() {
        if (destroyed || channel != null) {
            return
        }
        isConnecting = true
        channel = (DataChannelMgr.getChannel(context, deviceInfo, dataChannelParams, ChannelModeEnum.P2P)
            ?: DataChannelMgr.getChannel(context, deviceInfo, dataChannelParams, ChannelModeEnum.CMS))?.also {
            it.addDataChannelListener(this)
            it.startRtc()
            // An already-open channel reports success through the same path as the open callback,
            // which also clears isConnecting and retryCount.
            if (it.isDataChannelOpened) {
                onDataChannelStatus(true, 0)
            }
        }
        IoTLogger.i(TAG, "${deviceInfo.deviceName} connect channel=${channel?.handle}")
        // Neither mode gave a channel, so NOT_CREATED is reported. No retry is made from here.
        if (channel == null) {
            isConnecting = false
            dataChannelListener?.onStatusChange(DataChannelStateEnum.STATE_ERROR, POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED.code)
        }
    }

    @Synchronized
    private fun releaseChannel() {
        channel?.let {
            // Cleared first so sends see no channel. The channel is handed back to DataChannelMgr,
            // not closed here.
            channel = null
            it.removeDataChannelListener(this)
            DataChannelMgr.releaseChannel(it)
        }
    }

    /**
     * Tells a new listener the outcome so far: success if connect found the channel open, an
     * error if connect found no channel and none is being connected.
     */
    fun setOnDataChannelListener(listener: IoTOnDataChannelListener?) {
        dataChannelListener = listener
        // While a connection is pending nothing is reported; the listener hears the result from
        // onDataChannelStatus.
        if (isValidChannel) {
            listener?.onStatusChange(DataChannelStateEnum.STATE_SUCCESS, POLARISRtcErrorCode.POLARIS_RTC_RES_SUCCESS.code)
        } else if (channel == null && !isConnecting && !destroyed) {
            listener?.onStatusChange(DataChannelStateEnum.STATE_ERROR, POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED.code)
        }
    }

    fun setOnSignalDataChannelListener(listener: OnSignalDataChannelListener?) {
        signalDataChannelListener = listener
    }

    /**
     * 返回 POLARISRtcErrorCode 的 code；通道未打开时为 POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED。
     */
    fun sendSigCmdData(businessBatchId: String, cmdId: Int, data: ByteArray?, reqParams: SignallingReqParams?): Int {
        // Read once so a concurrent release cannot swap it mid-send. Codes other than the three
        // named ones pass through from the channel unchanged.
        val c = channel
        if (c == null || !c.isDataChannelOpened) {
            return POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED.code
        }
        // Signalling sends carry the request JSON and drop the batch id. Business sends carry only
        // the batch id.
        val header = if (reqParams != null) {
            JsonUtils.toJsonString(reqParams)
        } else {
            JsonUtils.toJsonString(mapOf("batchId" to businessBatchId))
        }
        // Example with sendDataTimeout 3000: a failure after 3200 ms returns the timeout code, a
        // failure after 100 ms returns the channel's own code, and a success is returned however
        // long it took.
        val start = System.currentTimeMillis()
        val ret = c.sendData(cmdId.toShort(), header.toByteArray(), data ?: ByteArray(0))
        // only a send that failed after taking longer than sendDataTimeout counts as timed out
        if (ret != POLARISRtcErrorCode.POLARIS_RTC_RES_SUCCESS.code && sendDataTimeout > 0 && System.currentTimeMillis() - start > sendDataTimeout) {
            return POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT.code
        }
        return ret
    }

    fun destroy() {
        // Set first so a status callback racing with teardown cannot reconnect.
        destroyed = true
        isConnecting = false
        releaseChannel()
        dataChannelListener = null
        signalDataChannelListener = null
    }

    /**
     * On failure the listener hears the error before the channel is released. The reconnect then
     * follows at once, with no delay.
     */
    override fun onDataChannelStatus(opened: Boolean, code: Int) {
        IoTLogger.i(TAG, "${deviceInfo.deviceName} onDataChannelStatus opened=$opened code=$code")
        isConnecting = false
        if (opened) {
            retryCount = 0
            dataChannelListener?.onStatusChange(DataChannelStateEnum.STATE_SUCCESS, code)
            return
        }
        dataChannelListener?.onStatusChange(DataChannelStateEnum.STATE_ERROR, code)
        releaseChannel()
        if (!destroyed && retryCount < retryMax) {
            retryCount++
            connect()
        }
    }

    /**
     * A header with method is signalling whatever the cmdId, and it never reaches the business
     * listener. If the typed parse yields null, the message is dropped.
     */
    override fun onData(cmdId: Short, header: ByteArray?, payload: ByteArray?) {
        val body = payload ?: ByteArray(0)
        val json = header?.takeIf { it.isNotEmpty() }?.let { JsonUtils.parseJson(String(it)) }
        if (json?.containsKey("method") == true) {
            if (json.containsKey("code")) {
                JsonUtils.parseJson(json.toJSONString(), SignallingRsp::class.java)?.let {
                    signalDataChannelListener?.onResponseData(it, body)
                }
            } else {
                JsonUtils.parseJson(json.toJSONString(), SignallingDeviceReqParams::class.java)?.let {
                    signalDataChannelListener?.onReceiveData(it, body)
                }
            }
            return
        }
        // Business data: the header is ignored and cmdId is widened back to Int.
        dataChannelListener?.onData(cmdId.toInt(), body)
    }

    override fun onDataBuffered(bufferedAmount: Long) {
        dataChannelListener?.onDataBuffered(bufferedAmount)
    }
}

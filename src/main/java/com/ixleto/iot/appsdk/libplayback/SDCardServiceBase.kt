/*
 * Runs SD-card queries on a device by calling its thing services through the given signaling
 * protocol. Each public method turns its request object into a service identifier and a parameter
 * map, and invoke sends them. The reply's data is converted into the requested type and handed to
 * the listener through OnResultListenerWrapper. Send failures, signaling errors and replies that
 * cannot be parsed all end at the listener's onError.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol

/**
 * SD 卡查询：经给定信令通道调用设备的物模型服务，应答的 data 即结果对象。
 */
class SDCardServiceBase(private val protocol: AbstractSignalingProtocol) {

    /**
     * Service identifiers the device exposes; each public query uses exactly one of them.
     */
    companion object {
        private const val TAG = "SDCardServiceBase"
        const val QUERY_RECORD_LIST = "QueryRecordList"
        const val QUERY_RECORD_TIME_LIST = "QueryRecordTimeList"
        const val QUERY_EVENT_LIST = "QueryEventList"
        const val QUERY_MONTH_RECORD = "QueryMonthRecord"
    }

    /**
     * The record file and record time queries take the same request and time range, but call
     * different services and expect different reply types.
     */
    fun recordFileQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordFileQueryRsp>) {
        invoke(params.productKey, params.deviceName, params.lensId, QUERY_RECORD_LIST,
            mapOf("beginTime" to params.beginTime, "endTime" to params.endTime), RecordFileQueryRsp::class.java, listener)
    }

    fun recordTimeQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        invoke(params.productKey, params.deviceName, params.lensId, QUERY_RECORD_TIME_LIST,
            mapOf("beginTime" to params.beginTime, "endTime" to params.endTime), RecordQueryRsp::class.java, listener)
    }

    fun eventTimeQuery(params: SDCardEventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        invoke(params.productKey, params.deviceName, params.lensId, QUERY_EVENT_LIST,
            mapOf("beginTime" to params.beginTime, "endTime" to params.endTime), EventQueryRsp::class.java, listener)
    }

    /**
     * Only month goes into the parameter map; lensId still selects the lens through invoke.
     */
    fun monthRecordQuery(monthQueryReq: SDCardRecordMonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        invoke(monthQueryReq.productKey, monthQueryReq.deviceName, monthQueryReq.lensId, QUERY_MONTH_RECORD,
            mapOf("month" to monthQueryReq.month), MonthQueryRsp::class.java, listener)
    }

    private fun <T> invoke(
        productKey: String, deviceName: String, lensId: Int, identifier: String,
        params: Map<String, Any?>, klass: Class<T>, listener: OnResultListener<T>
    ) {
        val wrapper = OnResultListenerWrapper(listener)
        val callback = object : OnResultListener<SignallingRsp> {
            override fun onResult(result: SignallingRsp) {
                // The data arrives as an untyped JSON value. Writing it back to text and parsing
                // that into klass turns it into the typed reply. A null parse reports
                // RESPONSE_PARSE_ERROR instead of a result.
                val rsp = JsonUtils.parseJson(JsonUtils.toJsonString(result.data), klass)
                if (rsp == null) {
                    wrapper.onError(IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR))
                } else {
                    wrapper.onResult(rsp)
                }
            }

            override fun onError(error: IoTSDKError) {
                // The log key is productKey and deviceName run together, followed by the service
                // identifier.
                IoTLogger.w(TAG, "$productKey$deviceName $identifier: $error")
                wrapper.onError(error)
            }
        }
        // An IoTSDKError thrown while sending goes through callback.onError, so it is logged and
        // reported like a signaling error rather than reaching the caller.
        try {
            protocol.invokeThingService(productKey, deviceName, lensId, identifier, params, callback)
        } catch (e: IoTSDKError) {
            callback.onError(e)
        }
    }
}

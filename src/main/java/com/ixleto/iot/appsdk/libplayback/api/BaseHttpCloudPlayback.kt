/*
 * Wraps the cloud playback gateway endpoints around one BaseGatewayAPIUtil, which each subclass
 * chooses. Every call goes through request, which makes the authenticated call. When no response
 * comes back it logs and returns null. Otherwise it returns the response's data, parsed as the
 * given class, or the whole response when no class is given. The endpoints differ only in path,
 * request object, reply class and whether the caller passes a gateway.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp

/**
 * 云回放网关接口。protocol / domain 为所在域的网关，为空时用默认网关；失败时返回 null。
 * 删除类接口成功时返回整个应答（其 data 可为空）。
 */
abstract class BaseHttpCloudPlayback(private val apiUtil: BaseGatewayAPIUtil) {

    /**
     * Log tag for failed calls, supplied by each subclass.
     */
    abstract val TAG: String

    /**
     * A null response is the only failure signal. result.error is logged but not passed on, so
     * callers can detect failure only by the null return.
     */
    protected suspend fun request(protocol: String?, domain: String?, path: String, params: Any, klass: Class<*>?): Any? {
        val result = apiUtil.authRequest(protocol, domain, path, params, klass)
        val response = result.response
        if (response == null) {
            IoTLogger.w(TAG, "$path failed: ${result.error}")
            return null
        }
        return if (klass == null) response else response.data
    }

    /**
     * The cast to T is unchecked: because generics are erased, nothing is verified here. A data
     * object of another class would fail only where the caller uses it as T.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> query(protocol: String?, domain: String?, path: String, params: Any, klass: Class<T>): T? =
        request(protocol, domain, path, params, klass) as T?

    suspend fun monthEventQuery(req: MonthQueryReq): MonthQueryRsp? =
        query(null, null, "/client/playback/event/month/query", req, MonthQueryRsp::class.java)

    /**
     * The month and description queries pass null protocol and domain, so they always use the
     * default gateway. The event, record, delete and URL calls let the caller choose.
     */
    suspend fun monthRecordQuery(req: MonthQueryReq): MonthQueryRsp? =
        query(null, null, "/client/playback/record/month/query", req, MonthQueryRsp::class.java)

    suspend fun msgEventMonthQuery(req: MonthQueryReq): MonthQueryRsp? =
        query(null, null, "/client/playback/msg/month/query", req, MonthQueryRsp::class.java)

    /**
     * eventQuery and msgCenterEventQuery share request and reply types and differ only in path.
     */
    suspend fun eventQuery(protocol: String?, domain: String?, req: EventQueryReq): EventQueryRsp? =
        query(protocol, domain, "/client/playback/event/query", req, EventQueryRsp::class.java)

    suspend fun msgCenterEventQuery(protocol: String?, domain: String?, req: EventQueryReq): EventQueryRsp? =
        query(protocol, domain, "/client/playback/msg/event/query", req, EventQueryRsp::class.java)

    suspend fun recordQuery(protocol: String?, domain: String?, req: RecordQueryReq): RecordQueryRsp? =
        query(protocol, domain, "/client/playback/record/query", req, RecordQueryRsp::class.java)

    /**
     * The three deletes pass a null class, so request hands back the whole response object.
     */
    suspend fun recordDelete(protocol: String?, domain: String?, req: RecordDeleteReq): Any? =
        request(protocol, domain, "/client/playback/record/delete", req, null)

    suspend fun eventBatchDelete(protocol: String?, domain: String?, req: EventBatchDeleteReq): Any? =
        request(protocol, domain, "/client/playback/event/batch/delete", req, null)

    suspend fun msgBatchDelete(protocol: String?, domain: String?, req: EventBatchDeleteReq): Any? =
        request(protocol, domain, "/client/playback/msg/batch/delete", req, null)

    /**
     * Event and VOD play URLs share VodUrlGetReq and VodUrlRsp; only the path differs.
     */
    suspend fun getEventPlayUrl(protocol: String?, domain: String?, req: VodUrlGetReq): VodUrlRsp? =
        query(protocol, domain, "/client/playback/event/url/get", req, VodUrlRsp::class.java)

    suspend fun getVodPlayUrl(protocol: String?, domain: String?, req: VodUrlGetReq): VodUrlRsp? =
        query(protocol, domain, "/client/playback/vod/url/get", req, VodUrlRsp::class.java)

    suspend fun getDeviceEventDesc(req: DeviceEventDescReq): DeviceDescRsp? =
        query(null, null, "/client/playback/event/desc/get", req, DeviceDescRsp::class.java)

    suspend fun getDeviceMsgDesc(req: DeviceMsgDescReq): DeviceDescRsp? =
        query(null, null, "/client/playback/msg/desc/get", req, DeviceDescRsp::class.java)
}

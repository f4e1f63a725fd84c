/*
 * Runs cloud playback requests for a device: each public method launches a coroutine on the IO
 * dispatcher, calls the HTTP layer and reports through a wrapped listener, turning a null response
 * into an IoTSDKError. Time-based calls first ask the region manager which regions cover the
 * requested span, then send each request to that region's gateway protocol and domain. The event,
 * message-centre and record queries page through the regions in list order, moving the end time
 * down until pageSize items are gathered. Deletions fan out one request per region or gateway in
 * parallel, and the call fails if any of them returns null.
 */
package com.ixleto.iot.appsdk.libplayback

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.BaseHttpCloudPlayback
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
import com.ixleto.iot.appsdk.libplayback.model.TimelineEventInfo
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.BaseRegionManager
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * Only read-only references are held: the log tag, region manager and HTTP client come from the
 * caller and are shared by every request, so several calls can be in flight at once.
 */
class CloudPlaybackMgr(
    private val TAG: String,
    private val mRegionManager: BaseRegionManager,
    private val mHttpCloudPlayback: BaseHttpCloudPlayback
) {

    // 查询月历事件
    fun monthEventQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        // The listener is wrapped before the coroutine starts, and only the wrapper is called from
        // the IO thread.
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val response = mHttpCloudPlayback.monthEventQuery(monthQueryReq)
            // A null response is the only failure signal from the HTTP layer here; it becomes
            // error code -1 with a fixed message, and the same rule holds for the other
            // single-request queries below.
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "month event query error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 查询月历录像
    fun monthRecordQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val response = mHttpCloudPlayback.monthRecordQuery(monthQueryReq)
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "month record query error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 查询消息事件 - 消息-月历检索
    fun msgEventMonthQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val response = mHttpCloudPlayback.msgEventMonthQuery(monthQueryReq)
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "msg event month query error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 拉取事件列表
    fun eventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Only these four request fields are read up front; eventTypes is copied into each page
        // request further down.
        val iotId = params.iotId
        val beginTime = params.beginTime
        val endTime = params.endTime
        val pageSize = params.pageSize

        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // 1、根据入参获取区域
            val targetRegion = mRegionManager.getRegionListByTime(iotId, beginTime, endTime)
            // A null or empty region list means no region covers the span, so the call fails with
            // TIME_OUT_OF_REGION before any HTTP request is made.
            if (targetRegion.isNullOrEmpty()) {
                IoTLogger.w(TAG, "queryEventList Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // lastResponse keeps the latest page reply across all regions; it is null at the end
            // only if the final request failed, which drives the error check at the end.
            var lastResponse: EventQueryRsp? = null
            var lastBeginTime = beginTime
            // The accumulated result starts empty, with nextValid false and nextEndTime set to the
            // caller's begin time, and every page's events are appended to it.
            val response = EventQueryRsp(ArrayList(), false, lastBeginTime)
            // Regions are walked in the order the region manager returns them, and the walk stops
            // as soon as pageSize events are collected.
            for (region in targetRegion) {
                // 1-2、开始翻页
                var targetEndTime = region.endTime!!
                // Each region is queried from its own start time, and its endTime must be non-null
                // or the !! above throws.
                lastBeginTime = region.startTime
                while (true) {
                    // Each page asks only for the events still missing, capped at 100: with
                    // pageSize 30 the first request asks for 30, and after 12 come back the next
                    // asks for 18.
                    val req = EventQueryReq(
                        iotId,
                        lastBeginTime,
                        targetEndTime,
                        minOf(pageSize - response.eventList.size, 100)
                    )
                    req.eventTypes = params.eventTypes
                    // 1-3、请求当前区域的一页
                    lastResponse = mHttpCloudPlayback.eventQuery(region.gatewayHost?.protocol, region.gatewayHost?.domain, req)
                    // A failed page ends paging in this region only; later regions are still
                    // tried, and events already gathered are kept.
                    if (lastResponse == null) {
                        break
                    }
                    response.eventList.addAll(lastResponse.eventList)
                    // nextValid always mirrors the latest page, so the caller sees whether the
                    // last queried region had more.
                    response.nextValid = lastResponse.nextValid
                    // The list is not trimmed, so it can exceed pageSize only if the server
                    // returns more than was asked.
                    if (response.eventList.size >= pageSize) {
                        break
                    }
                    lastBeginTime = lastBeginTime.coerceAtLeast(region.startTime)
                    // 1-4、更新结束时间
                    val lastNextEndTime = if (lastResponse.nextEndTime != null) lastResponse.nextEndTime!! - 1 else 0L
                    // The next page ends one below the server's nextEndTime while the begin time
                    // stays at the region start: nextEndTime 5000 gives a new end time of 4999. A
                    // missing or non-positive value, or nextValid false, ends paging in this
                    // region.
                    if (lastResponse.nextValid && lastNextEndTime > 0) {
                        targetEndTime = lastNextEndTime
                    } else {
                        // 没有下一页
                        break
                    }
                }
                // This second check is needed because the inner break only leaves the current
                // region.
                if (response.eventList.size >= pageSize) {
                    break
                }
            }
            // The cursor handed back is the last collected event's begin time, raised to at least
            // the start of the last region visited: a last event at 1200 with region start 1000
            // gives 1200; with no events it is that region's start.
            response.nextEndTime = if (response.eventList.isNotEmpty())
                response.eventList.last().beginTime.coerceAtLeast(lastBeginTime)
            else
                lastBeginTime
            // 1-5、返回结果
            if (response.eventList.isEmpty() && lastResponse == null)
                // Only an empty list with a failed final request is an error; an empty list after
                // a successful reply, or events gathered before a later failure, are returned as a
                // result.
                wrapperListener.onError(IoTSDKError(-1, "timeline event response error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 拉取录像列表
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        // Uses the same paging scheme as eventQuery, over record files and the recordQuery
        // endpoint, with no event-type filter.
        val iotId = params.iotId
        val beginTime = params.beginTime
        val endTime = params.endTime
        val pageSize = params.pageSize

        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // 1、根据入参获取区域
            val targetRegion = mRegionManager.getRegionListByTime(iotId, beginTime, endTime)
            if (targetRegion.isNullOrEmpty()) {
                IoTLogger.e(TAG, "recordQuery Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            var response: RecordQueryRsp? = null
            var lastBeginTime = beginTime
            // The result starts empty with the caller's begin time as its cursor, and record pages
            // from every region are appended to it.
            val result = RecordQueryRsp(ArrayList(), false, lastBeginTime)
            for (region in targetRegion) {
                // 1-2、开始翻页
                var targetEndTime = region.endTime!!
                lastBeginTime = region.startTime
                while (true) {
                    // Record pages also request only the remaining count, capped at 100.
                    val req = RecordQueryReq(iotId, lastBeginTime, targetEndTime, minOf(pageSize - result.recordFileList.size, 100))
                    // 1-3、请求当前区域的一页
                    response = mHttpCloudPlayback.recordQuery(
                        region.gatewayHost?.protocol, region.gatewayHost?.domain,
                        req
                    )
                    // A null page ends this region only; files gathered so far stay in the result.
                    if (response == null) {
                        break
                    }
                    result.recordFileList.addAll(response.recordFileList)
                    result.nextValid = response.nextValid
                    if (result.recordFileList.size >= pageSize) {
                        break
                    }
                    // 1-4、更新结束时间
                    val nextEndTime = if (response.nextEndTime != null) response.nextEndTime!! - 1 else 0L
                    // The end time moves to nextEndTime minus one while nextValid holds and that
                    // value is positive; otherwise this region is done.
                    if (response.nextValid && nextEndTime > 0) {
                        targetEndTime = nextEndTime
                    } else {
                        // 没有下一页
                        break
                    }
                }
                // Leaves the region loop once enough files are collected, since the inner break
                // only ends one region.
                if (result.recordFileList.size >= pageSize) {
                    break
                }
            }
            // Cursor rule as in eventQuery: the last file's begin time, but not before the start
            // of the last region visited.
            result.nextEndTime = if (result.recordFileList.isNotEmpty())
                result.recordFileList.last().beginTime.coerceAtLeast(lastBeginTime)
            else
                lastBeginTime
            // 1-5、返回结果
            if (result.recordFileList.isEmpty() && response == null)
                // Fails only when no files were gathered and the final request returned null.
                wrapperListener.onError(IoTSDKError(-1, "timeline record response error"))
            else
                wrapperListener.onResult(result)
        }
    }

    // 删除录像
    fun recordDelete(recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any>) {
        // Only the device id and time span are read; other fields of the incoming request are not
        // forwarded.
        val iotId = recordDeleteReq.iotId
        val beginTime = recordDeleteReq.beginTime
        val endTime = recordDeleteReq.endTime

        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // 1、根据入参获取区域
            val targetRegion = mRegionManager.getRegionListByTime(iotId, beginTime, endTime)
            if (targetRegion.isNullOrEmpty()) {
                IoTLogger.e(TAG, "monthEventQuery Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // One delete per covering region is started at once as a child of this coroutine, and
            // each request covers that region's own start and end rather than the caller's begin
            // and end times.
            val deferredList = targetRegion.map { region ->
                async {
                    mHttpCloudPlayback.recordDelete(
                        region.gatewayHost?.protocol,
                        region.gatewayHost?.domain,
                        RecordDeleteReq(iotId, region.startTime, region.endTime!!)
                    )
                }
            }
            // awaitAll waits for every delete; a null from any region fails the whole call even if
            // others succeeded.
            val results = deferredList.awaitAll()
            for (result in results) {
                if (null == result) {
                    wrapperListener.onError(IoTSDKError(-1, "record delete error"))
                    return@launch
                }
            }
            // Past the check every result is non-null, so the first region's reply is the one
            // reported.
            wrapperListener.onResult(results[0]!!)
        }
    }

    // 查询设备事件描述符
    fun getDeviceEventDesc(descReq: DeviceEventDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Descriptor queries go straight to the HTTP layer with no region lookup or gateway
            // host.
            val response = mHttpCloudPlayback.getDeviceEventDesc(descReq)
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "device event desc error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 查询设备消息描述符
    fun getDeviceMsgDesc(descReq: DeviceMsgDescReq, listener: OnResultListener<DeviceDescRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val response = mHttpCloudPlayback.getDeviceMsgDesc(descReq)
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "device msg desc error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 获取事件播放地址
    fun getEventPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val targetRegionList =
                mRegionManager.getRegionListByTime(
                    vodUrlGetReq.iotId,
                    vodUrlGetReq.beginTime,
                    vodUrlGetReq.endTime
                )
            if (targetRegionList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "getEventPlayUrl Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // When several regions cover the span, the URL is asked from the last one in the list;
            // its gateway protocol and domain may be null and are passed on as they are.
            val gatewayHost = targetRegionList[targetRegionList.size - 1].gatewayHost
            val response = mHttpCloudPlayback.getEventPlayUrl(gatewayHost?.protocol, gatewayHost?.domain, vodUrlGetReq)
            if (response == null)
                wrapperListener.onError(IoTSDKError(-1, "event play url error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 获取录像播放地址
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val targetRegionList =
                mRegionManager.getRegionListByTime(
                    vodUrlGetReq.iotId,
                    vodUrlGetReq.beginTime,
                    vodUrlGetReq.endTime
                )
            if (targetRegionList.isNullOrEmpty()) {
                IoTLogger.e(TAG, "getVodPlayUrl Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            // Uses the gateway of the last covering region, as getEventPlayUrl does.
            val gatewayHost = targetRegionList[targetRegionList.size - 1].gatewayHost
            val vodUrlRsp = mHttpCloudPlayback.getVodPlayUrl(gatewayHost?.protocol, gatewayHost?.domain, vodUrlGetReq)
            if (vodUrlRsp == null)
                wrapperListener.onError(IoTSDKError(-1, "vod play url response error"))
            else
                wrapperListener.onResult(vodUrlRsp)
        }
    }

    // 消息事件中心事件查询
    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Pages exactly like eventQuery but calls the message-centre endpoint; the page sizes,
        // cursor and error rules are the same.
        val iotId = params.iotId
        val beginTime = params.beginTime
        val endTime = params.endTime
        val pageSize = params.pageSize

        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // 1、根据入参获取区域
            val targetRegion = mRegionManager.getRegionListByTime(iotId, beginTime, endTime)
            if (targetRegion.isNullOrEmpty()) {
                IoTLogger.w(TAG, "allEventQuery Selected time not in regions")
                wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                return@launch
            }
            var lastResponse: EventQueryRsp? = null
            var lastBeginTime = beginTime
            val response = EventQueryRsp(ArrayList(), false, lastBeginTime)
            for (region in targetRegion) {
                // 1-2、开始翻页
                var targetEndTime = region.endTime!!
                lastBeginTime = region.startTime
                while (true) {
                    val req = EventQueryReq(
                        iotId,
                        lastBeginTime,
                        targetEndTime,
                        minOf(pageSize - response.eventList.size, 100)
                    )
                    // The caller's event-type filter is carried onto every page request.
                    req.eventTypes = params.eventTypes
                    // 1-3、请求当前区域的一页
                    lastResponse =
                        mHttpCloudPlayback.msgCenterEventQuery(
                            region.gatewayHost?.protocol,
                            region.gatewayHost?.domain,
                            req
                        )
                    // A failed page stops this region only; later regions are still queried.
                    if (lastResponse == null) {
                        break
                    }
                    response.eventList.addAll(lastResponse.eventList)
                    response.nextValid = lastResponse.nextValid
                    // Stops paging once pageSize events are held, without trimming any excess.
                    if (response.eventList.size >= pageSize) {
                        break
                    }
                    lastBeginTime = lastBeginTime.coerceAtLeast(region.startTime)
                    // 1-4、更新结束时间
                    val lastNextEndTime = if (lastResponse.nextEndTime != null) lastResponse.nextEndTime!! - 1 else 0L
                    // Steps the end time down to one below nextEndTime while more pages are
                    // reported.
                    if (lastResponse.nextValid && lastNextEndTime > 0) {
                        targetEndTime = lastNextEndTime
                    } else {
                        // 没有下一页
                        break
                    }
                }
                if (response.eventList.size >= pageSize) {
                    break
                }
            }
            // Cursor is the last event's begin time, at least the last visited region's start, or
            // that start when nothing was found.
            response.nextEndTime = if (response.eventList.isNotEmpty())
                response.eventList.last().beginTime.coerceAtLeast(lastBeginTime)
            else
                lastBeginTime
            // 1-5、返回结果
            if (response.eventList.isEmpty() && lastResponse == null)
                // An error is reported only if no events were gathered and the last page request
                // failed.
                wrapperListener.onError(IoTSDKError(-1, "allEventQuery response error"))
            else
                wrapperListener.onResult(response)
        }
    }

    // 删除消息事件详情
    fun msgBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        // An empty list is rejected at once on the caller's thread, through the unwrapped
        // listener, before any coroutine starts.
        if (eventList.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // Events are identified by their begin times, which become the eventIds of the delete
            // request.
            val eventBatchDeleteReq = EventBatchDeleteReq(iotId, eventList.map { it.beginTime })
            // Type 1 selects the message delete endpoint, and a null device region makes every id
            // find its region by time.
            val result = batchDelete(eventBatchDeleteReq, 1, null)
            if (result == null)
                wrapperListener.onError(IoTSDKError(-1, "msg batch delete error"))
            else
                wrapperListener.onResult(result)
        }
    }

    // 批量删除事件
    fun eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        if (eventList.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val eventBatchDeleteReq = EventBatchDeleteReq(iotId, eventList.map { it.beginTime })
            // Type 0 selects the event delete endpoint; otherwise the flow matches msgBatchDelete.
            val result = batchDelete(eventBatchDeleteReq, 0, null)
            if (result == null)
                wrapperListener.onError(IoTSDKError(-1, "event batch delete error"))
            else
                wrapperListener.onResult(result)
        }
    }

    // 挂起直到批量删除回调返回，失败时返回 null
    private suspend fun batchDelete(
        eventBatchDeleteReq: EventBatchDeleteReq,
        type: Int,
        deviceRegion: String?
    ): Any? = suspendCoroutine { continuation ->
        batchDelete(type, eventBatchDeleteReq, BatchDeleteCallback(continuation), deviceRegion)
    }

    /**
     * Groups the ids by gateway, sends one request per gateway in parallel, and reports either the
     * first gateway's reply or a single error.
     */
    internal fun batchDelete(
        type: Int,
        eventBatchDeleteReq: EventBatchDeleteReq,
        listener: OnResultListener<Any>,
        deviceRegion: String?
    ) {
        // Empty ids fail at once without launching; through the suspend wrapper this resumes it
        // with null immediately.
        if (eventBatchDeleteReq.eventIds.isEmpty()) {
            listener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val wrapperListener = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            // 按网关地址分组事件
            val pair: MutableMap<String, MutableList<Long>> = LinkedHashMap()
            // Every id is resolved before any request is sent, so one id outside all regions
            // aborts the whole batch with TIME_OUT_OF_REGION.
            for (eventId in eventBatchDeleteReq.eventIds) {
                var targetList: List<RegionInfo>? = null
                // Each id must convert to a Long time value, which is used both for the region
                // lookup and in the grouped request.
                val timeLong = eventId.toLong()
                // A non-empty deviceRegion is tried first; if it yields no regions, the lookup
                // falls back to the region covering that time.
                if (!TextUtils.isEmpty(deviceRegion)) {
                    targetList = mRegionManager.getTargetRegion(deviceRegion!!)
                }
                if (targetList.isNullOrEmpty()) {
                    targetList = mRegionManager.getRegionListByTime(eventBatchDeleteReq.iotId, timeLong)
                }
                if (targetList.isNullOrEmpty()) {
                    IoTLogger.e(TAG, "type=$type batchDelete Selected time not in regions: $eventId")
                    wrapperListener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
                    return@launch
                }
                // Only the first matching region is used for the id.
                val targetRegion = targetList[0]
                // The key joins protocol and domain with a vertical bar; a null part becomes the
                // text null through the string template.
                val regionKey = "${targetRegion.gatewayHost?.protocol}|${targetRegion.gatewayHost?.domain}"
                // LinkedHashMap keeps gateways in the order their first id appeared: ids t1 and t2
                // on gateway A and t3 on gateway B give two requests, A with [t1, t2] and B with
                // [t3].
                pair.getOrPut(regionKey) { mutableListOf() }.add(timeLong)
            }

            // 同一网关的事件合并请求，不同网关并发请求
            val deferredList = pair.map { (key, value) ->
                async {
                    // Splitting the key recovers the protocol and domain for the call.
                    val regionKey = key.split("|")
                    // Type 0 goes to the event endpoint and any other value to the message
                    // endpoint; copy keeps iotId and the other fields but sends only this
                    // gateway's ids.
                    if (type == 0) {
                        mHttpCloudPlayback.eventBatchDelete(
                            regionKey[0],
                            regionKey[1],
                            eventBatchDeleteReq.copy(eventIds = value)
                        )
                    } else {
                        mHttpCloudPlayback.msgBatchDelete(
                            regionKey[0],
                            regionKey[1],
                            eventBatchDeleteReq.copy(eventIds = value)
                        )
                    }
                }
            }
            // Any null result fails the whole batch, even though other gateways may already have
            // deleted their ids.
            val results = deferredList.awaitAll()
            for (result in results) {
                if (null == result) {
                    wrapperListener.onError(IoTSDKError(-1, "type=$type batch delete error"))
                    return@launch
                }
            }
            // The reported result is the reply from the gateway of the first id in the request.
            wrapperListener.onResult(results[0])
        }
    }
}

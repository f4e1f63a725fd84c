/*
 * Exposes cloud playback operations as static entry points that Java callers can use without an
 * instance. The operations are event and record queries, month calendars, device descriptions,
 * playback URLs and deletions. Each call hands its request and listener unchanged to one shared
 * CloudPlaybackMgr, which is built lazily on first use from this object's log tag, RegionManager
 * and HttpCloudPlayback. None of these methods returns a value, so callers get results back
 * through the listener they pass. The two deprecated methods reach the same manager.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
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
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import kotlin.jvm.JvmStatic

object CloudPlayback {
    private const val logTag = "CloudPlayback"

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still create a single
     * manager. The object keeps that manager for as long as the process runs.
     */
    private val managerLazy = lazy { createManager() }

    private fun getManager(): CloudPlaybackMgr {
        return managerLazy.value
    }

    private fun createManager(): CloudPlaybackMgr {
        // The log tag names the manager's output. The other two arguments are object singletons
        // passed in as dependencies.
        return CloudPlaybackMgr(logTag, RegionManager, HttpCloudPlayback)
    }

    /**
     * 查询事件
     */
    @JvmStatic
    fun eventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Whichever method here is called first triggers construction of the manager.
        getManager().eventQuery(params, listener)
    }

    /**
     * 查询录像
     */
    @JvmStatic
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        getManager().recordQuery(params, listener)
    }

    /**
     * 设备事件描述
     */
    @JvmStatic
    fun getDeviceEventDesc(descReq: DeviceEventDescReq, listener: OnResultListener<DeviceDescRsp>) {
        getManager().getDeviceEventDesc(descReq, listener)
    }

    /**
     * 设备消息描述
     */
    @JvmStatic
    fun getDeviceMsgDesc(descReq: DeviceMsgDescReq, listener: OnResultListener<DeviceDescRsp>) {
        getManager().getDeviceMsgDesc(descReq, listener)
    }

    /**
     * 获取回放url
     */
    @JvmStatic
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        getManager().getVodPlayUrl(vodUrlGetReq, listener)
    }

    /**
     * 获取事件播放url
     */
    @JvmStatic
    fun getEventPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        getManager().getEventPlayUrl(vodUrlGetReq, listener)
    }

    /**
     * 月度日历事件查询
     */
    @JvmStatic
    fun monthEventQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        getManager().monthEventQuery(monthQueryReq, listener)
    }

    /**
     * 月度日历录像查询
     */
    @JvmStatic
    fun monthRecordQuery(monthQueryReq: MonthQueryReq,  listener: OnResultListener<MonthQueryRsp>) {
        getManager().monthRecordQuery(monthQueryReq, listener)
    }

    /**
     * 消息中心事件查询
     */
    @JvmStatic
    fun msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Same request and response types as eventQuery but a different manager method, so the two
        // are not interchangeable.
        getManager().msgCenterEventQuery(params, listener)
    }

    /**
     * 月度消息日历查询
     */
    @JvmStatic
    fun msgEventMonthQuery(monthQueryReq: MonthQueryReq, listener: OnResultListener<MonthQueryRsp>) {
        getManager().msgEventMonthQuery(monthQueryReq, listener)
    }

    /**
     * 删除录像
     */
    @JvmStatic
    fun recordDelete(recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any>) {
        getManager().recordDelete(recordDeleteReq, listener)
    }

    /**
     * 消息中心批量删除
     */
    @JvmStatic
    fun msgBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        getManager().msgBatchDelete(iotId, eventList, listener)
    }

    /**
     * 批量删除事件
     */
    @JvmStatic
    fun eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any>) {
        // Same arguments as msgBatchDelete but a different manager method. Swapping the two
        // changes which kind of delete runs.
        getManager().eventBatchDelete(iotId, eventList, listener)
    }

    @Deprecated("use eventBatchDelete(iotId: String, eventList: List<TimelineEventInfo>, listener: OnResultListener<Any?>) instead")
    @JvmStatic
    fun eventBatchDelete(eventBatchDeleteReq: EventBatchDeleteReq, listener: OnResultListener<Any>) {
        // Unlike the newer overload, this passes a prebuilt request straight to the manager's
        // batchDelete, with 0 as the first argument and null as the last.
        getManager().batchDelete(0, eventBatchDeleteReq, listener, null)
    }

    @Deprecated("use msgCenterEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) instead", ReplaceWith("msgCenterEventQuery(params, listener)", "com.ixleto.iot.appsdk.libplayback.CloudPlayback.msgCenterEventQuery"))
    @JvmStatic
    fun allEventQuery(params: EventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        // Delegates to the public method rather than the manager, so any change to
        // msgCenterEventQuery applies here too.
        msgCenterEventQuery(params, listener)
    }
}

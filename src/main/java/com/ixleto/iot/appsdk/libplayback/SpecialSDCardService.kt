/*
 * Forwards four SD card queries for devices reached through SpecialSignalingDeviceMgr to one
 * SDCardServiceBase. Requests and listeners pass through untouched, and results come back only via
 * the listener. The base object is built lazily on the first call of any method and shared by all
 * later calls.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import kotlin.jvm.JvmStatic

/**
 *
 * 对设备的sdcard相关操作
 *
 */
object SpecialSDCardService {

    /**
     * Kotlin's default lazy locks during initialization, so racing first calls still end up with
     * one instance.
     */
    private val serviceLazy: Lazy<SDCardServiceBase> = lazy {
        createService()
    }

    /**
     * 查询设备录像详细数据
     *
     */
    @JvmStatic
    fun recordFileQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordFileQueryRsp>) {
        serviceLazy.value.recordFileQuery(params, listener)
    }

    /**
     * 查询设备录像时间线日期
     *
     */
    @JvmStatic
    fun recordTimeQuery(params: SDCardRecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        serviceLazy.value.recordTimeQuery(params, listener)
    }

    /**
     * 时间轴事件查询
     *
     */
    @JvmStatic
    fun eventTimeQuery(params: SDCardEventQueryReq, listener: OnResultListener<EventQueryRsp>) {
        serviceLazy.value.eventTimeQuery(params, listener)
    }

    /**
     * 月份录像查询
     *
     */
    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: SDCardRecordMonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        serviceLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    /**
     * Swapping the signaling manager passed here is the only change needed to point all four
     * queries at another signaling path.
     */
    private fun createService(): SDCardServiceBase {
        return SDCardServiceBase(SpecialSignalingDeviceMgr)
    }
}

/*
 * Exposes cloud recording playback through one CloudPlaybackMgr: listing recordings, a calendar of
 * months with recordings, getting a VOD play URL and deleting recordings. That manager is
 * assembled from this object's tag, SpecialRegionManager and SpecialHttpCloudPlayback. It is
 * created on first use and kept for the life of the process. Each public method forwards its
 * request and listener unchanged, so all results, including the delete outcome, arrive through the
 * listener.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayback.api.SpecialHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import kotlin.jvm.JvmStatic

/**
 *
 * 云录像回放服务
 *
 */
object SpecialCloudPlayback {

    /**
     * Read only once, as the first constructor argument of CloudPlaybackMgr.
     */
    private val tag: String = "SpecialCloudPlayback"
    /**
     * The synchronized lazy keeps a single manager even if the first calls come from several
     * threads at once.
     */
    private val managerLazy: Lazy<CloudPlaybackMgr> = lazy { createManager() }

    private fun createManager(): CloudPlaybackMgr =
        CloudPlaybackMgr(tag, SpecialRegionManager, SpecialHttpCloudPlayback)

    /**
     * 云录像回放录像列表查询
     *
     * @param params 参见[RecordQueryReq]
     * @param listener 异步回调，参见 [RecordQueryRsp]
     */
    @JvmStatic
    fun recordQuery(params: RecordQueryReq, listener: OnResultListener<RecordQueryRsp>) {
        managerLazy.value.recordQuery(params, listener)
    }

    /**
     * 云录像回放会日历查询
     *
     * @param monthQueryReq 查询参数，详见 [MonthQueryReq]
     * @param listener 异步回调，参见 [MonthQueryRsp]
     *
     */
    @JvmStatic
    fun monthRecordQuery(
        monthQueryReq: MonthQueryReq,
        listener: OnResultListener<MonthQueryRsp>
    ) {
        managerLazy.value.monthRecordQuery(monthQueryReq, listener)
    }

    /**
     * 获取vod流地址
     *
     * @param vodUrlGetReq 参见[VodUrlGetReq]
     * @param listener 异步回调，参见 [VodUrlRsp]
     */
    @JvmStatic
    fun getVodPlayUrl(vodUrlGetReq: VodUrlGetReq, listener: OnResultListener<VodUrlRsp>) {
        managerLazy.value.getVodPlayUrl(vodUrlGetReq, listener)
    }

    /**
     * 删除录像
     * @param recordDeleteReq 删除录像信息，参见 [RecordDeleteReq]
     */
    @JvmStatic
    fun recordDelete(recordDeleteReq: RecordDeleteReq, listener: OnResultListener<Any>) {
        // The listener's type parameter is Any, so no result shape is declared at this level.
        managerLazy.value.recordDelete(recordDeleteReq, listener)
    }
}

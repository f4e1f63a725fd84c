/*
 * Fetches pictures by id across regions in one call. The ids are grouped by region prefix, and
 * each region with a known gateway gets its own HTTP request. These requests run concurrently on
 * the IO dispatcher, and the picture lists from all replies are merged into one GetPictureRsp. The
 * listener is wrapped once and called from the background coroutine after every request has
 * finished.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.api.HttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * 提供一些网关类型的接口
 *
 */
object MsgGateway {

    /**
     * 批量下载图片
     */
    @JvmStatic
    fun getPictureById(params: GetPictureReq, listener: OnResultListener<GetPictureRsp>) {
        val wrapper = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val map = mutableMapOf<String, MutableList<String>>()

            // group picture ids by the region prefix before the first "/"
            params.pictureIdList.map {
                val region = it.split("/")[0]
                if (!map.containsKey(region)) {
                    map[region] = mutableListOf()
                }
                map[region]?.add(it)
            }
            // A null entry marks a region whose lookup returned null or an empty list. Those ids
            // get no request, and their pictures are simply absent from the merged response.
            val list = mutableListOf<Deferred<GetPictureRsp?>?>()
            for (entry in map) {
                val regionList = RegionManager.getTargetRegion(entry.key)
                IoTLogger.e("MsgGateway", "getPictureById region=${entry.key} regionList=${regionList}")
                list.add(if (regionList.isNullOrEmpty()) {
                    null
                } else {
                    // Only the first gateway entry is used; if its host is null, null protocol and
                    // domain are passed on.
                    val address = regionList[0].gatewayHost
                    // async inherits the IO dispatcher of the enclosing launch. Each request
                    // carries a copy of params holding only this region's ids.
                    async {
                        HttpCloudPlayback.getPictureById(
                            address?.protocol,
                            address?.domain,
                            params.copy(pictureIdList = entry.value)
                        )
                    }
                })
            }
            // awaitAll keeps the order of the deferred list, which follows the order in which
            // regions first appear, because mutableMapOf keeps insertion order. Null replies and
            // null lists are skipped, and an empty id list yields an empty merged list.
            val listFile = list.filterNotNull().awaitAll().mapNotNull {
                it?.pictureList
            }.flatten()
            wrapper.onResult(GetPictureRsp(listFile))
        }
    }
}

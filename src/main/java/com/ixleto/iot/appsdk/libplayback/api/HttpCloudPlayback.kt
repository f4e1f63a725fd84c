/*
 * Binds the cloud playback calls to GatewayAPIUtil and adds picture lookup by id.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp

/**
 * 通用平台的云回放网关接口
 */
object HttpCloudPlayback : BaseHttpCloudPlayback(GatewayAPIUtil) {
    override val TAG: String = "HttpCloudPlayback"

    /**
     * Unlike query's generic cast, this cast to GetPictureRsp is checked at runtime.
     */
    suspend fun getPictureById(protocol: String?, domain: String?, req: GetPictureReq): GetPictureRsp? =
        request(protocol, domain, "/client/playback/picture/get", req, GetPictureRsp::class.java) as GetPictureRsp?
}

/*
 * Binds the same cloud playback calls to SpecialGatewayAPIUtil, under its own log tag.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil

/**
 * 特殊平台的云回放网关接口
 */
object SpecialHttpCloudPlayback : BaseHttpCloudPlayback(SpecialGatewayAPIUtil) {
    override val TAG: String = "SpecialHttpCloudPlayback"
}

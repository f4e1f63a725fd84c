/*
 * Binds the shared gateway request logic of BaseGatewayAPIUtil to the COMMON platform, under its
 * own log tag.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * 通用平台服务网关请求
 */
object GatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.COMMON) {
    override val TAG: String = "GatewayAPIUtil"
}

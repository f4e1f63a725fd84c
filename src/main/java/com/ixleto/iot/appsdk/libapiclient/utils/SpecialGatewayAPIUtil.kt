/*
 * Binds the shared gateway request logic of BaseGatewayAPIUtil to the SPECIAL platform, under its
 * own log tag.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * 特殊平台服务网关请求
 */
object SpecialGatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.SPECIAL) {
    override val TAG: String = "SpecialGatewayAPIUtil"
}

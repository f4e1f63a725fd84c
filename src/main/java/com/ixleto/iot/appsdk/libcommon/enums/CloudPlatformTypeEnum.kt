package com.ixleto.iot.appsdk.libcommon.enums

/**
 * 云平台类型：COMMON 通用平台，SPECIAL 特殊平台（各自的 key、secret、token 与域名）
 */
enum class CloudPlatformTypeEnum {
    COMMON,
    SPECIAL,
}

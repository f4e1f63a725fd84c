/*
 * Declares the path pair for getting and setting device entity properties.
 */
package com.ixleto.iot.appsdk.libcommon.constants

/**
 * 设备实体属性接口路径
 */
interface IDeviceEntityAPI {
    val DEVICE_ENTITY_GET: String
    val DEVICE_ENTITY_SET: String
}

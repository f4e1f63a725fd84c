/*
 * Groups the gateway paths by platform. ThingModel supplies the concrete paths for both the user
 * and the device entity interfaces.
 */
package com.ixleto.iot.appsdk.libcommon.constants

/**
 * 服务网关接口路径
 */
object IoTServerAPI {

    /**
     * 物模型平台的用户与设备实体属性接口
     */
    object ThingModel : IUserEntityAPI, IDeviceEntityAPI {
        override val USER_ENTITY_GET = "/client/user/entity/get"
        override val DEVICE_ENTITY_GET = "/client/thing/entity/get"
        override val DEVICE_ENTITY_SET = "/client/thing/entity/set"
    }
}

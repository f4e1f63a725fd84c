/*
 * A single DeviceEntityMgrBase does all the work; it is built lazily on the first getDeviceEntity
 * call, with SpecialGatewayAPIUtil, the ThingModel server API and this tag.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum

/**
 * DeviceEntityMgr for devices of the special cloud platform
 */
object SpecialDeviceEntityMgr {

    private val base by lazy {
        DeviceEntityMgrBase(SpecialGatewayAPIUtil, IoTServerAPI.ThingModel, "SpecialDeviceEntityMgr")
    }

    @JvmStatic
    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String>) {
        // The base takes OnResultListener<String?>, and the cast changes only the compile-time
        // type.
        @Suppress("UNCHECKED_CAST")
        base.getDeviceEntity(iotId, entityEnum, listener as OnResultListener<String?>)
    }
}

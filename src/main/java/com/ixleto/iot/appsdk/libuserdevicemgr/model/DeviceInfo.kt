package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * 设备信息, as the device list returns it. thingProperties holds the preloaded thing extras
 * (abilities by name, LensCount, codecs, DeviceWorkMode...).
 */
open class DeviceInfo(
    iotId: String = "",
    productKey: String = "",
    deviceName: String = ""
) : SampleDeviceInfo(iotId, productKey, deviceName) {
    var status: Int = DeviceStatus.UNKNOWN.status
    var region: String? = null
    var nickName: String? = null
    /** "DEVICE" or "GATEWAY" */
    var nodeType: String? = null
    var parentNodeType: DeviceNodeTypeEnum? = null
    var deviceCloudPlatformType: CloudPlatformTypeEnum = CloudPlatformTypeEnum.COMMON
    /** "1" when the user owns the device, else it is shared with him */
    var owned: String? = null
    /** the shared user's permissions: live, record, ptz, voiceIntercom, notification */
    var sharePermissionList: List<String>? = null
    /** the bind result of a quick-bind order, 200 = bound */
    var code: Int? = null
    var thingProperties: MutableMap<String, Any?> = HashMap()
    open val isLanDevice: Boolean
        get() = false
    var lanSignalAddressInfo: SignalAddressInfo? = null

    val isSpecialDevice: Boolean
        get() = deviceCloudPlatformType == CloudPlatformTypeEnum.SPECIAL

    val lensCount: Int
        get() = (thingProperties[ThingPropertyEnum.LensCount.identifier] as? Number)?.toInt() ?: 1

    val deviceWorkMode: String?
        get() = thingProperties[ThingPropertyEnum.DeviceWorkMode.identifier]?.toString()

    val isSupportP2P: Boolean
        get() = isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)

    /**
     * The preloaded ability flags are keyed by the ability's name
     */
    fun isSupportSDKAbility(ability: DeviceSDKAbilityEnum): Boolean {
        return thingProperties[ability.name] == true
    }

    fun isSuccess(): Boolean = code == 200

    // IoTDeviceInfo has a property isOnline of its own
    @JvmName("isStatusOnline")
    fun isOnline(): Boolean = status == DeviceStatus.ONLINE.status
}

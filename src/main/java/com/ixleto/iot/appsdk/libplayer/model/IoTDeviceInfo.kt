/*
 * Builds a player-side device record from a DeviceInfo through copyFrom. The copy carries over
 * ids, cloud platform type, status, region, thing properties and LAN details, and derives isOnline
 * from the status. For multi-lens sources copyFrom sets lensId to 0. The lensId setter logs a
 * warning, but never rejects the value, when a positive id is given to a device reporting fewer
 * than two lenses. getTimeZone turns the stored timeZone string into a TimeZone and falls back to
 * the default zone.
 */
package com.ixleto.iot.appsdk.libplayer.model

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.TimeZoneUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.util.TimeZone

/**
 *@Description: 拷贝DeviceInfo 并作为多镜下的镜头类型
 */
class IoTDeviceInfo private constructor(
    iotId: String,
    productKey: String,
    deviceName: String,
    deviceCloudPlatformType: CloudPlatformTypeEnum,
) : DeviceInfo(
    iotId,
    productKey,
    deviceName
), Cloneable {
    init {
        // The superclass constructor call passes only the three ids, so the platform type is
        // assigned to the inherited property here.
        this.deviceCloudPlatformType = deviceCloudPlatformType
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): IoTDeviceInfo {
        return super.clone() as IoTDeviceInfo
    }

    var isApMode = false

    /** Handed on from the DeviceInfo copied, so that LAN devices play and talk over the LAN link. */
    override var isLanDevice = false

    companion object {
        private const val TAG = "IoTDeviceInfo"

        @JvmStatic
        fun copyFrom(deviceInfo: DeviceInfo): IoTDeviceInfo {
            val iotDeviceInfo = IoTDeviceInfo(
                deviceInfo.iotId,
                deviceInfo.productKey,
                deviceInfo.deviceName,
                deviceInfo.deviceCloudPlatformType
            )
            // Sleeping devices count as online, so a status equal to DeviceStatus.SLEEP.status
            // gives true.
            iotDeviceInfo.isOnline = isOnline(deviceInfo.status)
            iotDeviceInfo.region = deviceInfo.region
            iotDeviceInfo.status = deviceInfo.status
            // Entries are added to the new instance's thingProperties rather than the source map
            // being assigned to it.
            iotDeviceInfo.thingProperties.putAll(deviceInfo.thingProperties)
            iotDeviceInfo.isLanDevice = deviceInfo.isLanDevice
            iotDeviceInfo.lanSignalAddressInfo = deviceInfo.lanSignalAddressInfo
            // lensCount is read from the source. A count of 2 or more starts at lens 0, while
            // single-lens sources leave lensId null.
            if (deviceInfo.lensCount > 1) {
                iotDeviceInfo.lensId = 0
            }
            return iotDeviceInfo
        }

        /**
         * 是否是在线状态，休眠也视为在线
         *
         * @param status 设备状态
         */
        @JvmStatic
        fun isOnline(status: Int): Boolean {
            return arrayOf(DeviceStatus.ONLINE.status, DeviceStatus.SLEEP.status).contains(status)
        }
    }

    // 设备镜头标识 为null表示是单镜头
    var lensId: Int? = null
        set(value) {
            // Checks this object's lensCount. With lensCount 1, a value of 2 logs a warning, while
            // 0 or null does not; the value is stored in every case.
            if (lensCount < 2) {
                value?.takeIf { it > 0 }?.run {
                    IoTLogger.w(TAG, "lensId error. lensCount=$lensCount lensId=$this")
                }
            }
            field = value
        }

    var timeZone: String? = null

    var isOnline = false

    /**
     * 获取设备时区，无法解析则取本地时区
     */
    fun getTimeZone(context: Context): TimeZone {
        val timeZone: TimeZone
        // A null timeZone is passed as an empty string. If the splitter returns a non-empty ID
        // that Java does not recognise, TimeZone.getTimeZone yields GMT rather than the default
        // zone.
        val strTimeZone: String = TimeZoneUtils.splitTimezoneContinentPlace(
            context,
            this.timeZone ?: ""
        )
        if (!TextUtils.isEmpty(strTimeZone)) {
            timeZone = TimeZone.getTimeZone(strTimeZone)
        } else {
            timeZone = TimeZone.getDefault()
        }
        return timeZone
    }
}

/*
 * Forwards OTA requests to GatewayAPIUtil.authRequest: the app update check, firmware upgrade
 * progress, the firmware file check, and single or batch upgrade confirmation. Each caller's
 * callback is wrapped in an IoTCallbackWrapper. The read calls pass a response class for the
 * gateway to parse into, while both confirm calls pass null. @JvmStatic lets Java callers use
 * these as static methods.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTAReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTARsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTAProgressRsp
import kotlin.jvm.JvmStatic

object DeviceOTAMgr {

    /**
     * APP 升级检查
     * @param checkReq 检查请求
     * @param iotCallback 回调
     */
    @JvmStatic
    fun checkAppVersion(
        checkReq: AppOTAReq,
        iotCallback: IoTCallback
    ) {
        GatewayAPIUtil.authRequest("/client/app/ota/check",
            checkReq, IoTCallbackWrapper(iotCallback), AppOTARsp::class.java)
    }


    /**
     * OTA 升级进度
     * @param checkReq 检查请求
     * @param iotCallback 回调
     */
    @JvmStatic
    fun checkProgress(checkReq: OTADeviceReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/living/ota/progress/get", checkReq,
            IoTCallbackWrapper(iotCallback), OTAProgressRsp::class.java)
    }
    /**
     * OTA 版本检查
     * @param checkReq 检查请求
     * @param iotCallback 回调
     */
    @JvmStatic
    fun checkVersion(checkReq: OTACheckReq, iotCallback: IoTCallback) {
        // The firmware check uses the firmware file endpoint and parses its reply into
        // OTACheckRsp.
        GatewayAPIUtil.authRequest("/client/living/ota/firmware/file/get", checkReq,
            IoTCallbackWrapper(iotCallback), OTACheckRsp::class.java)

    }

    /**
     * 确认单个设备 OTA 升级
     * @param singleConfirmReq 确认请求
     * @param iotCallback 回调
     */
    @JvmStatic
    fun confirmUpgrade(singleConfirmReq: OTADeviceReq, iotCallback: IoTCallback) {
        // Confirms one device using its request object, with no response class.
        GatewayAPIUtil.authRequest("/client/living/ota/confirm/single",
            singleConfirmReq, IoTCallbackWrapper(iotCallback), null)
    }

    @JvmStatic
    fun confirmUpgrade(devices: List<String>, iotCallback: IoTCallback) {
        // For example, ["a", "b"] becomes {"devices": [{"iotId": "a"}, {"iotId": "b"}]}, sent to
        // the batch confirm endpoint.
        val params = mapOf("devices" to devices.map { mapOf("iotId" to it) })
        GatewayAPIUtil.authRequest("/client/living/ota/confirm", params,
            IoTCallbackWrapper(iotCallback), null)
    }

}

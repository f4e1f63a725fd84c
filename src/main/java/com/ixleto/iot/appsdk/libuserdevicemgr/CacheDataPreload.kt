/*
 * Warms up device data by calling into other SDK modules through reflection, looking up each class
 * and method by name. Each method first skips devices whose status equals NOT_ACTIVE. Any lookup
 * or invocation failure is caught and logged as a warning, and preloadThingProperties turns it
 * into a null result.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CacheDataPreload {

    fun preloadCurrentService(deviceInfo: DeviceInfo) {
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return
        }

        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libplayback.DeviceCurrentServiceCacheMgr")
            val method = clazz.getDeclaredMethod("preRequest", String::class.java)
            // The Class object is passed as the receiver, which reflection ignores for a static
            // method, and the return value is not used.
            method.invoke(clazz, deviceInfo.iotId)
        } catch (e: Throwable) {
            IoTLogger.w("CacheDataPreload", "not found libplayback.DeviceCurrentServiceCacheMgr", e)
        }
    }

    suspend fun preloadThingProperties(deviceInfo: DeviceInfo): Map<String, Any>? {
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return null
        }
        // Suspends until the listener answers, then resumes with the result map, or with null on
        // onError or when the reflective call throws.
        return suspendCoroutine { continuation ->
            try {
                val clazz = Class.forName("com.ixleto.iot.appsdk.libthing.PanelDevice")
                val method = clazz.getDeclaredMethod("getThingExtra", String::class.java, OnResultListener::class.java)
                method.invoke(clazz, deviceInfo.iotId, object : OnResultListener<Map<String, Any>> {
                    override fun onResult(result: Map<String, Any>) {
                        // The properties are merged into deviceInfo before resuming, so the caller
                        // sees them both in the return value and on the device.
                        deviceInfo.thingProperties.putAll(result)
                        continuation.resume(result)
                    }

                    override fun onError(error: IoTSDKError) {
                        continuation.resume(null)
                    }
                })
            } catch (e: Throwable) {
                IoTLogger.w("CacheDataPreload", "not found libthing.PanelDevice", e)
                continuation.resume(null)
            }
        }
    }

    fun subscribeDevice(deviceInfo: DeviceInfo) {
        if (deviceInfo.status == DeviceStatus.NOT_ACTIVE.status) {
            return
        }
        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libthing.PanelDevice")
            val method = clazz.getDeclaredMethod(
                "getInstance",
                String::class.java,
                String::class.java,
                String::class.java
            )
            // The returned instance is discarded, so only the side effects of getInstance matter
            // here.
            method.invoke(clazz, deviceInfo.iotId, deviceInfo.productKey, deviceInfo.deviceName)
        } catch (e: Throwable) {
            IoTLogger.w("CacheDataPreload", "not found libthing.PanelDevice", e)
        }
    }

}

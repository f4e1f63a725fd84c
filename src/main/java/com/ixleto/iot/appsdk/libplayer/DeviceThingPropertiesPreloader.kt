/*
 * Preloads thing properties for one device, logging any Throwable instead of propagating it, and
 * returns one semaphore permit per call.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import java.util.concurrent.Semaphore

class DeviceThingPropertiesPreloader constructor(private val info: IoTDeviceInfo, private val semaphore: Semaphore) {
    suspend fun preload() {
        try {
            CacheDataPreload.preloadThingProperties(info)
        } catch (e: Throwable) {
            IoTLogger.e("IoTPlayerView", "checkThingProperties error", e)
        } finally {
            // Released in finally, so a failed preload still frees the permit a waiting caller may
            // need.
            semaphore.release()
        }
    }
}

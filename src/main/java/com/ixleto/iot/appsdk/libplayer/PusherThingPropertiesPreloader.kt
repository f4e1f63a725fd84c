/*
 * Preloads thing properties for the pusher's mDeviceInfo, logging any Throwable rather than
 * propagating it, and returns one semaphore permit per call.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import java.util.concurrent.Semaphore

class PusherThingPropertiesPreloader constructor(private val pusher: IoTMediaPusher, private val semaphore: Semaphore) {
    suspend fun preload() {
        try {
            CacheDataPreload.preloadThingProperties(pusher.mDeviceInfo)
        } catch (e: Throwable) {
            IoTLogger.e("IoTMediaPusher", "checkThingProperties error", e)
        } finally {
            // Released in finally, so a failed preload still frees the permit.
            semaphore.release()
        }
    }
}

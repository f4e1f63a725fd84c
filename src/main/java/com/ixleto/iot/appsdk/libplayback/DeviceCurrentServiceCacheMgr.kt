/*
 * Caches each device's current cloud service response, keyed by iotId, using the inherited
 * RequestSampleCache logic. preRequest runs the inherited request in GlobalScope on the IO
 * dispatcher without waiting for it. doRequest turns the callback-based
 * CloudServiceMgr.deviceCurrentService into a suspend call through DeviceCurrentServiceCallback.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic

object DeviceCurrentServiceCacheMgr : RequestSampleCache<IoTResponse>() {

    @JvmStatic
    fun preRequest(iotId: String) {
        GlobalScope.launch(context = Dispatchers.IO) {
            request(mapOf<String,String>("iotId" to iotId))
        }
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? {

        // A map without a String under "iotId" fails at this cast, so callers must use the same
        // key that preRequest builds.
        val iotId = params["iotId"] as String
        // Suspends until the callback resumes. A failed request resumes with null rather than
        // throwing.
        return suspendCoroutine { continuation ->
            CloudServiceMgr.deviceCurrentService(iotId, DeviceCurrentServiceCallback(continuation))

        }
    }

    override suspend fun getCacheKey(params: Map<*, *>) = params["iotId"] as String

    override fun getNewTag() = "DeviceCurrentServiceCacheMgr"

}

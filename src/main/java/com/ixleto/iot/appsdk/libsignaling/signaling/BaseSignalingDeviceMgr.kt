/*
 * Runs the device channel over the user's signaling server. createSignalingClient connects to the
 * address assigned for the user. Each device destination, productKey + deviceName as the sending
 * methods build it, gets its own route, resolved before the first send and then cached in memory.
 * Region and iotId saved per destination live in shared preferences under getCacheKey() and feed
 * that resolution, and reset clears only the cached routes.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import rtcx.im.sdk.SigConnection

/**
 * Device signaling: the user's signaling server carries notifications, and each device
 * (productKey + deviceName) is routed to the address assigned to it, resolved on first send with
 * the region saved for it.
 */
abstract class BaseSignalingDeviceMgr : AbstractSignalingProtocol() {

    open val TAG: String = "BaseSignalingDeviceMgr"

    data class DeviceContext(val region: String?, val iotId: String?)

    // dst -> region and iotId, kept under getCacheKey()
    private val contexts: MutableMap<String, DeviceContext> by lazy {
        /**
         * Loaded from preferences on first use. Entries whose value isn't a JSON object are
         * skipped, and a missing or unparsable entry gives an empty map.
         */
        ConcurrentHashMap<String, DeviceContext>().apply {
            JsonUtils.parseJson(SharedPreferenceUtil.getString(getCacheKey(), ""))?.forEach { (key, value) ->
                (value as? JSONObject)?.let { put(key, DeviceContext(it.getString("region"), it.getString("iotId"))) }
            }
        }
    }
    // dst -> its encoded address
    private val routes = ConcurrentHashMap<String, String>()

    abstract suspend fun assignThingSignalingAddress(group: String, iotId: String, region: String?): SignalingAddressResp?

    abstract fun getCacheKey(): String

    /**
     * Empty by default; getToken returns it, so a subclass supplies the connect token here.
     */
    open fun getSpecialToken(): String = ""

    override fun getToken(): String = getSpecialToken()

    override fun getTag(): String = TAG

    override fun getCurrentChannel(): SignalingChannelModeItemEnum = SignalingChannelModeItemEnum.DEVICE_CHANNEL

    /**
     * Only routes are cleared, so routes are resolved again after reset while saved contexts
     * survive.
     */
    override fun clearCache() {
        routes.clear()
    }

    override fun createSignalingClient(): SigConnection? {
        // Blocks the worker until the address call finishes; a failed or empty assignment connects
        // with the empty list "[]".
        val address = runBlocking { SignalingAPIImpl.assignUserSignalingAddress("sig") } ?: "[]"
        return SigConnection.createClient(
            encodeAddress(address),
            IoTUserInfoCenter.userId.toString(),
            DirectoryMgrUtils.getAppCacheDir(),
            ""
        )
    }

    /**
     * Any throw becomes null, which resolveRoute treats as no route.
     */
    suspend fun resolveAddress(dstUserId: String?, region: String?): SignalingAddressResp? {
        return try {
            // A null dstUserId is sent as an empty iotId.
            assignThingSignalingAddress("sig", dstUserId ?: "", region)
        } catch (t: Throwable) {
            IoTLogger.e(TAG, "resolveAddress $dstUserId", t)
            null
        }
    }

    /**
     * Rewrites the whole map on each save, and a later save for the same key replaces its entry. A
     * route already cached for key is kept, so a new region takes effect only after clearCache.
     */
    fun saveDstUserIdRegion(key: String, region: String, iotId: String?) {
        contexts[key] = DeviceContext(region, iotId)
        SharedPreferenceUtil.putString(getCacheKey(), JsonUtils.toJsonString(contexts))
    }

    /**
     * Runs on the signaling worker before each send. A cached route returns at once; otherwise
     * resolution runs on the IO dispatcher while this thread waits up to 10 seconds.
     */
    override fun resolveRoute(dst: String): String? {
        routes[dst]?.let { return it }
        val context = contexts[dst]
        val resp = Ref.ObjectRef<SignalingAddressResp>()
        // The iotId from the saved context when there is one, otherwise dst itself.
        val dstUserId = Ref.ObjectRef<String?>().apply { element = context?.iotId ?: dst }
        val done = CountDownLatch(1)
        GlobalScope.launch(Dispatchers.IO) {
            ResolveAddressCoroutine(resp, this@BaseSignalingDeviceMgr, dstUserId, context, dst, done)
        }
        // If the latch isn't opened within 10 seconds, resp is usually still empty. The message
        // then goes to the client's default address, and the next send tries resolution again.
        done.await(10, TimeUnit.SECONDS)
        val addresses = resp.element?.addresses
        // No addresses means no route and nothing cached, so resolution repeats on the next send
        // to dst.
        if (addresses.isNullOrEmpty()) return null
        // Only a non-empty list is encoded and cached, so later sends to dst skip resolution.
        return encodeAddress(JsonUtils.toJsonString(addresses)).also { routes[dst] = it }
    }
}

/*
 * Runs one signaling channel over a SigConnection that the subclass creates. connect builds and
 * opens the client on a single worker thread. sendMessageCallback registers a listener under
 * method + id with a timeout, then queues the send on that same worker, so sends follow earlier
 * connects in call order. Incoming messages pass through clientListener to dispatch: responses are
 * emitted on the private responses emitter under method + id, while requests and notifications are
 * emitted on this object under their method and handed to SignalingMsgMgr. release clears appId
 * first, which makes later sends throw and tells an in-flight connect to close the client it just
 * made.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import rtcx.im.sdk.Message
import rtcx.im.sdk.SigConnection

/**
 * One signaling channel: a SigConnection made by the subclass, requests with their responses
 * (waited for under method + id), and the peers' requests and notifications, emitted here under
 * their method and handed to SignalingMsgMgr.
 */
abstract class AbstractSignalingProtocol : BaseSignaling() {

    /**
     * Called on the worker thread. Null means no address, and connect then logs and gives up
     * without retrying.
     */
    abstract fun createSignalingClient(): SigConnection?

    abstract fun getToken(): String

    /**
     * Called by reset between release and connect.
     */
    abstract fun clearCache()

    abstract fun getCurrentChannel(): SignalingChannelModeItemEnum

    abstract fun getTag(): String

    val logTag: String
        get() = getTag()

    /**
     * Each read takes a fresh sequence from SignalingHelper, so read it once per request and reuse
     * that value for both seq and id.
     */
    val nextSendSeq: Long
        get() = SignalingHelper.getUniqueSeq()

    // non-null between connect and release
    @Volatile
    private var appId: String? = null
    /**
     * Used only when connect builds the extra info; null becomes an empty string there.
     */
    private var mobileUniqueId: String? = null

    /**
     * Set on the worker once a client is created and connected, and cleared by release; senders
     * read it without the lock.
     */
    @Volatile
    private var client: SigConnection? = null
    /**
     * A private emitter keyed by method + id, kept apart from this object's own emitter, which
     * carries incoming requests by method.
     */
    private val responses = EventEmitter()
    /**
     * Copy-on-write, so the forEach in the SigConnection callbacks can run while listeners are
     * added or removed.
     */
    private val connectionListeners = CopyOnWriteArrayList<SignalingConnectionListener>()

    // connects and sends in call order, off the caller's thread
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "Signaling").apply { isDaemon = true } }

    /**
     * Relays open and close to the registered listeners and routes each incoming message to
     * dispatch.
     */
    private val clientListener = object : SigConnection.Listener {
        override fun onOpen(status: Int, message: String?) {
            IoTLogger.i(logTag, "onOpen $status $message")
            connectionListeners.forEach { it.onOpen(status, message) }
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            IoTLogger.i(logTag, "onClose $code $reason $remote")
            connectionListeners.forEach { it.onClose(code, reason, remote) }
        }

        override fun onMessage(message: Message) {
            // Any throw from dispatch, from bad data or from a subscriber, is logged here instead
            // of reaching SigConnection.
            try {
                dispatch(message)
            } catch (t: Throwable) {
                IoTLogger.e(logTag, "onMessage $message", t)
            }
        }
    }

    /**
     * Sets appId without connecting. Sends then pass the connected check but fail on the worker
     * with no client, and reset can connect.
     */
    fun init(appId: String, mobileUniqueId: String?) {
        this.appId = appId
        this.mobileUniqueId = mobileUniqueId
    }

    /**
     * Sets appId at once, then builds the client on the worker.
     */
    fun connect(appId: String) {
        this.appId = appId
        worker.execute {
            // Skips when a client is already set, so connects queued one after another build a
            // single client.
            if (client != null) return@execute
            val created = createSignalingClient()
            if (created == null) {
                IoTLogger.e(logTag, "connect: no signaling address")
                return@execute
            }
            // The listener is attached before connect, so open and message events from this client
            // reach clientListener.
            created.setListener(clientListener)
            created.connect(appId, getToken(), SignalingHelper.generateExtraInfo(appId, mobileUniqueId ?: ""))
            // If release ran meanwhile, appId is null and the new client is closed instead of
            // kept. Both sides take the same lock, so the client is either stored here or closed
            // here, never left open and unreferenced.
            synchronized(this) { if (this.appId == null) created.close() else client = created }
        }
    }

    /**
     * Clears appId and takes the client under the lock, then closes it outside the lock. Sends
     * already queued still run, find no client, and fail their listeners with send failed.
     */
    fun release() {
        val old = synchronized(this) {
            appId = null
            client.also { client = null }
        }
        old?.close()
    }

    /**
     * Does nothing when appId is null. Otherwise it keeps appId, releases, drops the subclass
     * cache and connects again; the rebuild runs on the worker after any sends queued before it.
     */
    fun reset(code: ResetSignalCodeEnum) {
        IoTLogger.i(logTag, "reset $code")
        val id = appId ?: return
        release()
        clearCache()
        connect(id)
    }

    /**
     * Base64 of the address list JSON, the form SigConnection takes
     */
    fun encodeAddress(addressJson: String): String {
        // For example, "[]" encodes to "W10=".
        return Base64.getEncoder().encodeToString(addressJson.toByteArray(Charsets.UTF_8))
    }

    /**
     * The encoded address that messages for dst go to, or null for the client's default
     */
    protected open fun resolveRoute(dst: String): String? = null

    /**
     * Throws when the channel is not connected; later failures and the timeout reach the listener.
     */
    fun sendMessageCallback(
        type: Int, dstType: Int, reqCmdId: Int, seq: Long, dst: String, data: ByteArray,
        timeout: Long, key: String, listener: OnResultListener<SignallingRsp>?
    ) {
        // appId is the only check made here. A send made after connect is queued behind the
        // client's creation, so it normally finds the client set; if creation failed, the send
        // fails with send failed.
        if (appId == null) {
            throw IoTSDKError(IoTSDKError.REQUEST_FAILED_ERROR, "${getTag()} not connected")
        }
        // The listener is registered before the send is queued, so a quick response already has a
        // taker. Without a listener, responses and failures under this key go unheard.
        if (listener != null) {
            // args[0] is either the SignallingRsp from dispatch or the IoTSDKError from a failed
            // send; any other value would fail the cast.
            responses.once(key, EventEmitter.EventCallback { args ->
                val result = args[0]
                if (result is SignallingRsp) listener.onResult(result) else listener.onError(result as IoTSDKError)
            }, object : EventEmitter.TimeoutTask(timeout) {
                override fun run() {
                    listener.onError(IoTSDKError(IoTSDKError.REQUEST_FAILED_ERROR, "$key timeout"))
                }
            })
        }
        // The payload is the request JSON as UTF-8 text; dst and the command number travel beside
        // it in the Message.
        val message = Message(type, dstType, reqCmdId, seq, dst, String(data, Charsets.UTF_8))
        worker.execute {
            // Read on the worker, so a release between queueing and now leaves it null and the
            // send fails.
            val current = client
            // A subclass may return an address for dst, which is set on the client before each
            // send. This runs on the worker, so a slow resolveRoute delays every later send and
            // connect.
            resolveRoute(dst)?.let { current?.route(dst, it) }
            // A null client or a false send emits an error under key, which reaches the waiting
            // listener if there is one.
            if (current?.send(message) != true) {
                responses.emit(key, IoTSDKError(IoTSDKError.REQUEST_FAILED_ERROR, "${getTag()} send failed"))
            }
        }
    }

    /**
     * Client to server command, such as a topic (un)registration; dropped when not connected.
     */
    fun sendMessageC2S(
        productKey: String, deviceName: String, lensId: Int, cmdDef: SignalingCmdDef,
        params: Map<String, Any?>?, listener: OnResultListener<SignallingRsp>?
    ) {
        // Read once: seq is the frame seq and, as text, the request id. For method
        // thing.topic.register and seq 42, the response key is "thing.topic.register42".
        val seq = nextSendSeq
        val req = buildReqParams(productKey, deviceName, lensId, seq.toString(), cmdDef.method, params)
        // Only the not-connected check throws here; it is turned into listener.onError, so callers
        // see a single error path.
        try {
            sendMessageCallback(
                0, 0, cmdDef.reqCmdId, seq, productKey + deviceName,
                JsonUtils.toJsonString(req).toByteArray(), 20000L, req.method + req.id, listener
            )
        } catch (e: IoTSDKError) {
            IoTLogger.w(logTag, "sendMessageC2S ${cmdDef.method}: ${e.message}")
            listener?.onError(e)
        }
    }

    /**
     * Invokes a thing service on the device; a response code other than 200 is an error.
     */
    fun invokeThingService(
        compressAck: Int?, productKey: String, deviceName: String, lensId: Int,
        thingInvokeServiceType: String, params: Map<String, Any?>?,
        listener: OnResultListener<SignallingRsp>?, timeout: Int? = null
    ) {
        // Read once, so the frame seq and the request id match and the response key is method +
        // seq.
        val seq = nextSendSeq
        val cmdDef = SignalingCmdDef.THING_SERVICE_INVOKE
        // The method is the prefix plus the identifier, for example thing.service.P2PSignalSdp,
        // and sys carries only compressAck.
        val req = buildSignallingReqParams(
            productKey, deviceName, lensId, seq.toString(),
            cmdDef.method + thingInvokeServiceType, params, SignallingReqSys(compressAck)
        )
        // Wraps the listener so a response code other than 200 becomes IoTSDKError(code, sc). A
        // missing code counts as success: code 500 gives onError, no code gives onResult.
        val resultListener = listener?.let {
            object : OnResultListener<SignallingRsp> {
                override fun onResult(result: SignallingRsp) {
                    val code = result.code
                    if (code == null || code == 200) it.onResult(result) else it.onError(IoTSDKError(code, result.sc))
                }

                override fun onError(error: IoTSDKError) {
                    it.onError(error)
                }
            }
        }
        // dstType is 1 here, against 0 for C2S, and timeout defaults to 20000 ms. The
        // not-connected throw isn't caught in this method, so it reaches the caller.
        sendMessageCallback(
            0, 1, cmdDef.reqCmdId, seq, productKey + deviceName, JsonUtils.toJsonString(req).toByteArray(),
            (timeout ?: 20000).toLong(), req.method + req.id, resultListener
        )
    }

    fun invokeThingService(
        productKey: String, deviceName: String, lensId: Int, thingInvokeServiceType: String,
        params: Map<String, Any?>?, listener: OnResultListener<SignallingRsp>?, timeout: Int? = null
    ) {
        // The same call with compressAck null, so sys holds only null fields.
        invokeThingService(null, productKey, deviceName, lensId, thingInvokeServiceType, params, listener, timeout)
    }

    fun getMediaInfo(
        productKey: String, deviceName: String, lensId: Int, type: ThingMediaGetType,
        protocol: ThingMediaGetProtocol, sdp: String?, stream: String?, channel: Int?,
        videoCodec: String?, audioCodec: String?, listener: OnResultListener<SignallingRsp>
    ) {
        // Constructing MediaInfoRequest is the whole call; no reference to it is kept here.
        MediaInfoRequest(
            type, protocol, videoCodec, audioCodec, stream, channel, sdp, this,
            productKey, deviceName, lensId, listener
        )
    }

    /**
     * True when the channel is open already: onOpen only follows a later (re)connect.
     */
    fun addConnectionMessageListener(listener: SignalingConnectionListener): Boolean {
        // addIfAbsent keeps a single entry when the same listener is added again.
        connectionListeners.addIfAbsent(listener)
        // Read without the lock: true only when a client exists and reports itself connected.
        return client?.isConnected() == true
    }

    fun removeConnectionMessageListener(listener: SignalingConnectionListener) {
        connectionListeners.remove(listener)
    }

    /**
     * Data that doesn't parse is dropped. A missing id or method becomes an empty string, so a key
     * can be just the id, or empty.
     */
    private fun dispatch(message: Message) {
        val json = JsonUtils.parseJson(message.data) ?: return
        val id = json.getString("id") ?: ""
        val method = json.getString("method") ?: ""
        // Responses go only to the waiting listener; they reach neither this object's emitter nor
        // SignalingMsgMgr.
        if (message.type == Message.TYPE_RESPONSE) {
            // A missing lensId becomes 0 through getIntValue; code and data are set afterwards by
            // copy.
            val rsp = buildRsp(id, method, json.getIntValue("lensId"), json.getString("sc"), json.getJSONObject("params"))
            responses.emit(method + id, rsp.copy(code = json.getInteger("code"), data = json.get("data")))
            return
        }
        val req = SignallingDeviceReqParams(
            json.getString("productKey"), json.getString("deviceName"), json.getInteger("lensId"),
            id, method, json.getJSONObject("params")
        )
        // Subscribers registered under the method run before SignalingMsgMgr is told, and both get
        // the same request and raw message.
        emit(method, req, message)
        SignalingMsgMgr.notifyMessage(req, message)
    }
}

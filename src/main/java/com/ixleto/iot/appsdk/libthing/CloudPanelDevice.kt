/*
 * Keeps a cached view of one cloud device, identified by iotId, and keeps it current. It loads
 * device info, property values and the thing model (TSL) through shared companion caches and
 * gateway calls, then applies signaling push notifications to the cached propertyMap. init fills
 * thingInfo before it subscribes, because subscribe needs a productKey and sn. setProperties sends
 * an HTTP request and then waits for a matching property-change push through eventEmitter.
 * onMessage completes that wait by calling matchSetPropertyNotify. State shared across threads is
 * guarded as follows: propertyMap, tsl and thingInfo are written by IO coroutines and by
 * onMessage, eventCallbacks is locked on every access, and connectionListener is volatile.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingEventGetRsp
import com.ixleto.iot.appsdk.libthing.model.ThingInfo
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSL
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import java.lang.ref.SoftReference
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * 云端面板设备
 * 通过云端接口获取设备信息、属性和物模型 并通过信令推送更新本地属性状态
 */
class CloudPanelDevice(val iotId: String, productKey: String?, deviceName: String?, origin: String?) : MessageNotificationCallback(),
    IPanelDevice {
    /**
     * Backing flag for isInvalidated. It is set by destroy and by a DEVICE_UNBIND notification,
     * and nothing in this class sets it back to false.
     */
    private var invalidated = false
    /**
     * Holds the one-shot waits opened by setProperties. Event names are WatchEventInfo strings
     * that matchSetPropertyNotify looks up and emits, and unsubscribe calls off() on it.
     */
    val eventEmitter = EventEmitter()

    // 控制单次设定属性后超时关闭 默认10秒
    internal var propertiesTimeout = 10 * 1000L

    // 下面三个字段都是缓存获取的 属性 模型和设备信息

    /**
     * 服务端返回的属性
     */
    var propertyMap: JSONObject? = null

    /**
     * 物模型
     */
    var tsl: ThingTSL? = null

    /**
     * Supplies the productKey and sn used as the signaling address and as the subscribe
     * precondition. It starts from the constructor values and is replaced whole by the ThingInfo
     * returned in init.
     */
    private var thingInfo: ThingInfo = ThingInfo()
    /**
     * Cancelled whenever a property-change or unbind notification arrives.
     */
    private var refreshTimer: Timer? = null
    /**
     * Every read or change of this list happens inside synchronized(eventCallbacks). onMessage
     * iterates it while subscribeEvent and unsubscribeEvent may modify it from other threads.
     */
    private val eventCallbacks = ArrayList<PanelEventCallback>()
    /**
     * Raw device-info response from the last fully successful init, held through a SoftReference
     * so the garbage collector may drop it under memory pressure. While it survives, init answers
     * from it with no network calls.
     */
    private var cachedInitResult: SoftReference<String>? = null

    /**
     * Volatile because subscribe runs on the caller's thread in setProperties and subscribeEvent,
     * and on an IO coroutine in init. A single listener is reused for one subscribe/unsubscribe
     * cycle.
     */
    @Volatile
    private var connectionListener: SignalingConnectionListener?  = null

    /**
     * Null constructor values become empty strings, and subscribe is then attempted at once. If
     * either key is empty, subscribe only logs a warning, and init subscribes again after the
     * device info has loaded.
     */
    init {
        thingInfo.productKey = productKey ?: ""
        thingInfo.sn = deviceName ?: ""
        subscribe()
    }

    /**
     * IPanelDevice flag, exposed through the private invalidated field.
     */
    override var isInvalidated: Boolean
        get() = invalidated
        set(value) {
            invalidated = value
        }

    // cloud messager callback
    @Synchronized
    override fun onMessage(message: NotificationMessage) {
        // A message is dropped only when neither key matches. Either the productKey and deviceName
        // pair must both match, or the iotId must match. For example, a message carrying a
        // different productKey but this iotId still passes.
        if ((message.productKey != thingInfo.productKey || message.deviceName != thingInfo.sn) && message.iotId != iotId) {
            return
        }

        IoTLogger.d(TAG, "${thingInfo.sn} onMessage property notify $message $this")
        if (message.type == NotificationType.DEVICE_THING_PROPERTIES_CHANGE) {
            // A fresh property push stops any pending refresh timer before the values are applied.
            refreshTimer?.cancel()
            val data = message.data
            if (data != null) {
                for ((key, value) in data) {
                    try {
                        // 多值属性上报时value可能被json再包装一次
                        val jsonValue = value as? JSONObject
                        // A multi-value report wraps each entry as an object with "value" and
                        // "time". Only then is the inner value taken as a string, so
                        // {"value":1,"time":5} becomes "1". Any other shape is stored unchanged.
                        val realValue: Any? = if (jsonValue != null && jsonValue.containsKey("value") && jsonValue.containsKey("time")) {
                            jsonValue.getString("value")
                        } else {
                            value
                        }
                        // Matching runs before the local update and once per reported key, so a
                        // setProperties wait for any key in this push can complete. message.id is
                        // tried first as the request id.
                        matchSetPropertyNotify(message.id, key)
                        // A null value fails the non-null assertion and is caught below, so only
                        // that key is skipped and the remaining keys are still applied.
                        updateLocalProperty(message.lensId, key, realValue!!)
                    } catch (t: Throwable) {
                        IoTLogger.w(TAG, "updateLocalProperties failed, not support format: ${value} $this")
                    }
                }
            }

            IoTLogger.d(TAG, "onMessage new properties json $propertyMap")
        }
        // notify events
        synchronized(eventCallbacks) {
            for (callback in eventCallbacks) {
                GlobalScope.launch {
                    try {
                        callback.onNotify(iotId, SubscribeEventTypeEnum.valueOf(message.type.name), message.data)
                    } catch (e: Throwable) {
                        IoTLogger.e(TAG, "onMessage trigger onNotify error $this", e)
                    }
                }
            }
        }
        // invalid this
        // device unbind
        if (message.type == NotificationType.DEVICE_UNBIND) {
            IoTLogger.e(TAG, "onMessage device unbind. panel invalid $this")
            val args = mapOf("iotId" to iotId)
            // Refreshes the shared companion caches for this iotId off the caller's thread, so
            // other instances for the same device do not reuse stale info or properties.
            GlobalScope.launch {
                // call to update cache
                mThingInfoCache.refreshCache(args)
                mPropertiesCache.refreshCache(args)
            }
            refreshTimer?.cancel()
            // Drops the signaling listener, the topic and the notification subscriptions. Events
            // arriving afterwards no longer reach this instance through MsgNotificationMgr.
            unsubscribe()
            synchronized(eventCallbacks) {
                eventCallbacks.clear()
            }

            isInvalidated = true
        }
    }

    // 刷新指定属性值
    fun updateLocalProperty(lensId: Int?, identifier: String, value: Any) {
        val safeLensId = lensId ?: 0
        // 更新local
        var thingPropertyValue = getPropertyValue(safeLensId, identifier, propertyMap)
        if (thingPropertyValue == null) {
            // A slot with no prior entry gets a new value with null fields. Only value and time
            // are filled in below.
            thingPropertyValue = ThingPropertyValue(null, null, null)
        }
        thingPropertyValue.value = value.toString()
        thingPropertyValue.time = System.currentTimeMillis()
        try {
            propertyMap?.let {
                val propertyValues = it.getJSONArray(identifier)
                if (propertyValues != null) {
                    // A lensId past the end of the array pads the gap with nulls so the value lands
                    // in that lens's slot. For example, lensId 3 with one stored value lands at index 3.
                    if (safeLensId < propertyValues.size) {
                        propertyValues[safeLensId] = thingPropertyValue
                    } else {
                        while (propertyValues.size < safeLensId) {
                            propertyValues.add(null)
                        }
                        propertyValues.add(thingPropertyValue)
                    }
                } else {
                    // For an identifier not yet in the map, the list is filled with lensId nulls
                    // before the value. For example, lensId 2 gives [null, null, value].
                    val list = MutableList<ThingPropertyValue?>(safeLensId) { null }
                    list.add(thingPropertyValue)
                    it[identifier] = list // trigger put
                }
            }
        } catch (t: Throwable) {
            IoTLogger.e(TAG, "updateLocalProperties identifier=$identifier value=$value $this", t)
        }
    }

    /**
     * 目标属性上报
     */
    private data class WatchEventInfo(
        val identifier: String,
        val timestamp: Long,
        private val requestId: String
    ) {
        /**
         * Stamps creation time. matchSetPropertyNotify uses it to prefer the oldest pending wait.
         */
        constructor(identifier: String, requestId: String) : this(identifier, System.currentTimeMillis(), requestId)

        companion object {
            // Reverse of toString, reading identifier^requestId^timestamp. A string without '^'
            // gives null, and a non-numeric timestamp is logged and also gives null.
            fun parse(str: String): WatchEventInfo? {
                if (!str.contains("^")) {
                    return null
                }

                val split = str.split("^")
                val identifier = split[0]
                val requestId = split[1]
                val timestamp = split[2]
                try {
                    return WatchEventInfo(identifier, timestamp.toLong(), requestId)
                } catch (t: Throwable) {
                    IoTLogger.e(TAG, "WatchEventInfo parse error:$str")
                }
                return null
            }
        }
        /**
         * The field order differs from the constructor: identifier, then requestId, then
         * timestamp. For example, identifier Switch, request r1 and time 1000 give
         * "Switch^r1^1000". This string is the event name registered in eventEmitter.
         */
        override fun toString(): String {
            return arrayOf(identifier, requestId, timestamp.toString()).joinToString("^")
        }
    }

    /**
     * 对已触发的event进行匹配
     * @param name 事件绑定的requestId
     * @param property 属性identifier
     */
    fun matchSetPropertyNotify(name: String, property: String) {
        // requestId and identifier accurate match
        val names = eventEmitter.allEventNames

        // 标准response requestId 精准匹配
        var matchedEvent = names.firstOrNull { it.contains(name) }
        // 未精准匹配时 按identifier对已监听的事件做兜底匹配
        if (matchedEvent.isNullOrEmpty()) {
            // Fallback when no pending name contains the message id. Every parseable pending name
            // is sorted oldest first, and the first whose identifier equals the reported property
            // is chosen. When two waits on Switch are pending, the earlier one completes first.
            matchedEvent = names.map {
                WatchEventInfo.parse(it)
            }.filterNotNull().sortedBy { it.timestamp }.firstOrNull {
                it.identifier == property
            }?.toString()
        }

        if (!matchedEvent.isNullOrEmpty()) {
            IoTLogger.i(TAG, "matched property change: $matchedEvent")
            // Emitting the stored name triggers the once listener registered by setProperties for
            // that wait.
            eventEmitter.emit(matchedEvent)
        }
    }

    /**
     * 订阅push事件
     */
    internal fun subscribe() {
        // Without both keys there is no signaling address, so nothing is registered.
        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            IoTLogger.w(TAG, "subscribe need productKey and deviceName $this")
            return
        }
        // Registers for every NotificationType on the shared manager. onMessage then filters out
        // other devices' messages.
        for (type in NotificationType.entries) {
            MsgNotificationMgr.subscribe(type, this)
        }

        // 信令连接打开时重新注册topic
        if (connectionListener == null) {
            connectionListener = object : SignalingConnectionListener {
                // Sends the thing-topic registration again each time the signaling connection
                // reopens, so pushes resume after a reconnect.
                override fun onOpen(status: Int, message: String?) {
                    // create thing topic
                    SignalingDeviceMgr.sendMessageC2S(
                        thingInfo.productKey,
                        thingInfo.sn,
                        0,
                        SignalingCmdDef.THING_TOPIC_REGISTER,
                        mapOf("iotId" to iotId),
                        null
                    )
                }

                override fun onClose(code: Int, reason: String?, remote: Boolean) {
                }
            }
        }
        // Registers the topic immediately only when the add call reports true. Otherwise the
        // listener relies on the next onOpen.
        if (connectionListener?.let { SignalingDeviceMgr.addConnectionMessageListener(it) } == true) {
            // create thing topic
            SignalingDeviceMgr.sendMessageC2S(
                thingInfo.productKey,
                thingInfo.sn,
                0,
                SignalingCmdDef.THING_TOPIC_REGISTER,
                mapOf("iotId" to iotId),
                null
            )
        }
    }

    /**
     * 取消订阅事件
     */
    fun unsubscribe() {
        // Uses the same key precondition as subscribe. With empty keys nothing was ever
        // registered.
        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            IoTLogger.w(TAG, "unsubscribe need productKey and deviceName $this")
            return
        }

        // Every subscribe that passes the key check leaves a listener set, so null here means
        // there is no active subscription and the method returns early.
        if (connectionListener != null) {
            SignalingDeviceMgr.removeConnectionMessageListener(connectionListener!!)

            // delete thing topic
            SignalingDeviceMgr.sendMessageC2S(
                thingInfo.productKey,
                thingInfo.sn,
                0,
                SignalingCmdDef.THING_TOPIC_UNREGISTER,
                mapOf("iotId" to iotId),
                null
            )
        } else {
            return
        }

        for (type in NotificationType.entries) {
            MsgNotificationMgr.unsubscribe(type, this)
        }
        // Clearing the listener makes the next subscribe build a new one and register again.
        connectionListener = null
        eventEmitter.off()
    }

    /**
     * Marks the instance invalid before tearing down the subscriptions.
     */
    override fun destroy() {
        isInvalidated = true

        // 断开monitor
        unsubscribe()
    }

    /**
     * Kotlin treats a member named finalize as the JVM finalizer, so destroy also runs when the
     * instance is garbage-collected.
     */
    fun finalize() {
        destroy()
    }

    /**
     * A single gateway call. The result reaches the caller through GetLastEventCallback, wrapped
     * in PanelCallbackWrapper.
     */
    override fun getLastEvent(panelCallback: IPanelCallback) {
        val cb = PanelCallbackWrapper(panelCallback)
        val args = mapOf(
            "iotId" to iotId,
        )
        GatewayAPIUtil.authRequest("/client/thing/events/get", args, GetLastEventCallback(cb), ThingEventGetRsp::class.java)
    }

    /**
     * On success it replaces propertyMap with the response's propertyMap object and passes the raw
     * response text to the caller; on failure it passes the error object unchanged. A parse
     * failure is swallowed, leaving the previous propertyMap in place.
     */
    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
        getProperties(iotId, object : IPanelCallback {
            override fun onComplete(bSuc: Boolean, any: Any?) {
                if (bSuc) {
                    val iotRsp = any as IoTResponse
                    try {
                        if (iotRsp.data != null) {
                            propertyMap = (iotRsp.data as JSONObject).getJSONObject("propertyMap")
                        }
                    } catch (e: Exception) {
                    }
                }
                panelCallback?.onComplete(bSuc, if (bSuc) (any as IoTResponse).rawData else any)
            }
        }, noCache)
    }

    /**
     * Always reads lens 0.
     */
    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return getPropertyValue(identifier, propertyMap)
    }

    /**
     * Linear search over the TSL properties. It returns null until init or getTslByCache has
     * loaded tsl.
     */
    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return tsl?.properties?.firstOrNull {
            it.identifier == identifier
        }
    }

    /**
     * Fills the unit from the TSL specs "unit" field for display. The value being changed is a
     * freshly parsed copy, so propertyMap itself is untouched.
     */
    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        val propertyValue = getPropertyValue(identifier, propertyMap)

        // 从物模型补全单位信息 用于ui处理展示 从物模型定义提取单位
        val thingTSLProperty = getThingTSLProperty(identifier)
        if (thingTSLProperty != null && propertyValue != null) {
            try {
                val dataType = thingTSLProperty.dataType
                val specs = dataType.specs
                val unit = (specs as? JSONObject)?.getString("unit")
                if (!TextUtils.isEmpty(unit)) {
                    propertyValue.unit = unit
                    return propertyValue
                }
            } catch (t: Throwable) {
                IoTLogger.e(TAG, "getPropertyValueUnit property=$thingTSLProperty $this", t)
            }
        }
        return propertyValue
    }

    /**
     * Delegates to the companion status request for this iotId.
     */
    override fun getStatus(panelCallback: IPanelCallback) {
        getDeviceStatus(iotId, panelCallback)
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {
        val cb = PanelCallbackWrapper(panelCallback)
        // The TSL cache is keyed by productKey and deviceName, so both must be known. The error is
        // reported through the callback rather than thrown.
        if (TextUtils.isEmpty(thingInfo.productKey) || TextUtils.isEmpty(thingInfo.sn)) {
            cb.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_NEED_INIT))
            return
        }


        // The callback runs on an IO dispatcher thread, not the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val rsp = tslCache.request(mutableMapOf("productKey" to thingInfo.productKey, "deviceName" to thingInfo.sn))
            if (rsp == null) {
                cb.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            } else {
                tsl = rsp.data as? ThingTSL
                cb.onComplete(true, rsp.rawData)
            }
        }
    }

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        // 已有初始化结果时直接返回
        val cb = PanelCallbackWrapper(panelCallback)
        // A surviving soft reference skips all requests. subscribe is still called, because
        // destroy or unbind may have removed the subscriptions since the last init.
        val lastInitData =  cachedInitResult?.get()
        if (lastInitData != null) {
            IoTLogger.d(TAG,  "${iotId} init PanelDevice 0 $this")
            subscribe()
            cb.onComplete(true, cachedInitResult!!.get())
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            IoTLogger.d(TAG, "${iotId} init PanelDevice 1 $this")
            try {
                // 统计一下接口耗时情况
                val startTime = System.currentTimeMillis()

                // 设备信息和属性并行请求
                val requestParam = mapOf("iotId" to iotId)
                // Device info and properties are requested concurrently. The properties request
                // passes true, the same flag getProperties exposes as noCache.
                val thingInfoAsync = async {
                    mThingInfoCache.request(requestParam)
                }
                val propertiesAsync = async {
                    mPropertiesCache.request(requestParam, true)
                }
                // 已知productKey和deviceName时物模型也并行请求
                val tslAsync = if (!TextUtils.isEmpty(thingInfo.productKey) && !TextUtils.isEmpty(thingInfo.sn)) {
                    async { tslCache.request(mutableMapOf("productKey" to thingInfo.productKey, "deviceName" to thingInfo.sn)) }
                } else {
                    null
                }
                val arrayList = mutableListOf<Deferred<IoTResponse?>>()
                arrayList.add(thingInfoAsync)
                arrayList.add(propertiesAsync)
                if (tslAsync != null) {
                    arrayList.add(tslAsync)
                }
                // If any request throws, awaitAll throws too, and the outer catch reports
                // THING_MODEL_INIT_FAILED.
                val results = arrayList.awaitAll()

                // Indices follow the order of adding: 0 is device info, 1 is properties, and 2 is
                // the TSL when it was started in parallel.
                val rspThingInfo = results[0]
                val rspPropertyState = results[1]
                var rspTSL = results.getOrNull(2)

                // Device info is mandatory, because thingInfo supplies the keys for the
                // subscription and the TSL.
                if (rspThingInfo == null) {
                    cb.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_INFO))
                    return@launch
                }

                // 更新本地ThingInfo
                thingInfo = rspThingInfo.data as ThingInfo
                // 获取到设备信息后再订阅
                subscribe()

                // 物模型未并行请求时 使用设备信息再请求
                if (rspTSL == null) {
                    // Requests the TSL using the keys just learned from device info.
                    rspTSL = tslCache.request(mutableMapOf("productKey" to thingInfo.productKey, "deviceName" to thingInfo.sn))
                }

                // Failures are checked in the order info, TSL, properties. A properties failure is
                // therefore reported only when the TSL succeeded.
                if (rspTSL == null) {
                    cb.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_TSL))
                    return@launch
                }

                if (rspPropertyState == null) {
                    cb.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_PROPERTIES))
                    return@launch
                }


                // 更新本地属性和TSL
                try {
                    if (rspPropertyState.data != null) {
                        // A missing or malformed property payload is ignored, and init still
                        // succeeds.
                        propertyMap = (rspPropertyState.data as JSONObject).getJSONObject("propertyMap")
                    }
                } catch (e: Exception) {
                }
                tsl = rspTSL.data as? ThingTSL
                // The result is cached only after every step has succeeded, so a failed init
                // always retries in full.
                cachedInitResult = SoftReference(rspThingInfo.rawData)

                // The caller receives the raw device-info response, the same value a cached init
                // returns.
                cb.onComplete(true, rspThingInfo.rawData)
                IoTLogger.i(TAG, "init PanelDevice  take ${System.currentTimeMillis() - startTime}ms")
            } catch (e: Throwable) {
                // Any unexpected exception, including an awaitAll failure, ends in one generic
                // init error.
                cb.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED))
            }
        }
    }

    /**
     * Tries signaling first. Only an exception thrown synchronously by invokeThingService falls
     * back to the gateway endpoint, while errors delivered later arrive through the listener's
     * onError. A null args map is sent as an empty map.
     */
    override fun invokeService(lensId: Int, identifier: String, args: Map<String, Any>?, panelCallback: IPanelCallback?, timeout: Int?) {
        val serviceArgs = args ?: LinkedHashMap()
        try {
            // 优先通过信令调用服务
            val listener = if (panelCallback != null) {
                val cb = PanelCallbackWrapper(panelCallback)
                object : OnResultListener<SignallingRsp> {
                    override fun onError(error: IoTSDKError) {
                        cb.onComplete(false, error)
                    }

                    override fun onResult(result: SignallingRsp) {
                        cb.onComplete(true, result)
                    }
                }
            } else {
                null
            }
            // With no panelCallback the listener is null, so the signaling call is made with no
            // result delivery.
            SignalingDeviceMgr.invokeThingService(thingInfo.productKey, thingInfo.sn, lensId, identifier, serviceArgs, listener, timeout)
        } catch (e: Exception) {
            // 信令调用异常时走云端接口
            val cb = PanelCallbackWrapper(panelCallback)
            val requestArgs = mapOf(
                "lensId" to lensId,
                "iotId" to iotId,
                "identifier" to identifier,
                "args" to serviceArgs
            )
            // The HTTP fallback includes iotId, so it does not depend on thingInfo keys.
            GatewayAPIUtil.authRequest("/client/thing/service/invoke", requestArgs, InvokeServiceCallback(cb), null)
        }
    }

    /**
     * Sends the HTTP request, then waits for the matching property-change push unless the single
     * new value equals the cached one.
     */
    override fun setProperties(lensId: Int?, items: Map<String, Any>, panelCallback: IPanelCallback) {
        val cb = PanelCallbackWrapper(panelCallback)
        if (items.isEmpty()) {
            cb.onComplete(false, IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }

        // Makes sure property pushes are flowing, so the wait registered below can be completed by
        // onMessage.
        subscribe()

        // These holders are shared by reference with the callbacks. Values set after the request
        // starts, such as useWatch and realEvent, are therefore visible to them.
        val useWatch = Ref.BooleanRef()
        // 这里仅在新值和上一次值不同时才会开启推送属性等待流程
        val requestId = Ref.ObjectRef<String>()
        val realEvent = Ref.ObjectRef<String>() // 匹配后的实际事件
        // The request is sent before the wait is registered. The returned IoTRequest's id is later
        // built into the watch event name.
        val request = setProperties(iotId, lensId, items, SetPropertiesCallback(realEvent, cb, this, items, requestId, useWatch, lensId))
        // 如果设置值相同则不需要等待属性上报
        try {
            // Short-circuit for a single key. The values are compared as strings, so setting
            // Switch to 1 while the cached value is "1" returns without registering a wait,
            // leaving useWatch false.
            if (items.keys.size == 1) {
                val dstPropertyValue = items[items.keys.firstOrNull()!!]
                val finalValue = items.keys.firstOrNull()
                val originValue = getPropertyValue(finalValue.toString())
                if (originValue?.value == "$dstPropertyValue") {
                    return
                }
            }
        } catch (e: Exception) {
            IoTLogger.w(TAG, "setProperties check new value", e)
        }

        useWatch.element = true
        // Only the first key is watched, so a multi-key update completes on the first matching
        // push for that key.
        realEvent.element = WatchEventInfo(items.keys.firstOrNull()!!, request.id).toString()
        IoTLogger.i(TAG, "setProperties watch notify: ${realEvent.element}")
        // Registers a one-shot listener for the watch name together with a timeout callback.
        // matchSetPropertyNotify fires it by emitting the same name.
        eventEmitter.once(realEvent.element, SetPropertiesOnceCallback(cb, requestId, request), SetPropertiesTimeoutCallback(realEvent, this, cb))
    }

    /**
     * Builds a one-entry map from the TSL identifier and forwards it to the two-argument
     * setProperties.
     */
    override fun setProperties(thingProperty: ThingTSLProperty, value: Any, panelCallback: IPanelCallback) {
        val thingTSLProperty = thingProperty
        val items = mapOf<String, Any>(thingTSLProperty.identifier to value)
        setProperties(items, panelCallback)
    }

    /**
     * Sets a floor of 5000 ms. For example, 3000 becomes 5000 and 8000 is kept.
     */
    override fun setPropertiesTimeout(timeout: Long) {
        if (timeout < 5 * 1000) {
            propertiesTimeout = 5 * 1000
        } else {
            propertiesTimeout = timeout
        }
    }

    /**
     * Subscribes first so that notifications reach onMessage. Registering the same callback twice
     * is ignored, by equality on the wrapped callback.
     */
    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "subscribeEvent $panelEventCallback $this")
        subscribe()

        synchronized(eventCallbacks) {
            val callback = eventCallbacks.firstOrNull { it.callback == panelEventCallback }
            if (callback != null) {
                return
            }
            eventCallbacks.add(PanelEventCallback(panelEventCallback))
        }
    }

    /**
     * Evaluated against the current propertyMap. It is false until properties have loaded.
     */
    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return supportAbility(thingAbilityEnum, propertyMap)
    }

    /**
     * A property counts as supported only when the device has reported a value and the TSL defines
     * it.
     */
    override fun supportProperty(identifier: String): Boolean {
        return propertyMap?.containsKey(identifier) == true && getThingTSLProperty(identifier) != null
    }

    /**
     * When the device reports a CapsList property, that list overrides the TSL. For example,
     * CapsList "[\"reboot\"]" supports only reboot, even if the TSL lists more services. A missing
     * or unparseable CapsList value gives false.
     */
    override fun supportService(identifier: String): Boolean {
        val isTSLService = tsl?.services?.firstOrNull { it.identifier == identifier } != null
        if (!supportProperty(ThingPropertyEnum.CapsList.identifier)) {
            return isTSLService
        }

        // 设备上报了能力列表时 以能力列表为准
        val capsList = getPropertyValue(ThingPropertyEnum.CapsList.identifier) ?: return false
        val capsListWrapper = capsList.value ?: return false
        val args = JsonUtils.parseArray(capsListWrapper, String::class.java) ?: return false
        return args.contains(identifier)
    }

    /**
     * Removes by the same equality used in subscribeEvent. An unknown callback is ignored.
     */
    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "unsubscribeEvent $panelEventCallback $this")
        // 如果存在 则删除
        synchronized(eventCallbacks) {
            val callback = eventCallbacks.firstOrNull { it.callback == panelEventCallback }
            if (callback != null) {
                eventCallbacks.remove(callback)
            }
        }
    }

    companion object {
        private const val TAG = "RSC:CloudPanelDevice"

        /**
         * 对指定设备进行设置属性值
         *
         * [CloudPanelDevice.setProperties]
         */
        @JvmStatic
        fun setProperties(iotId: String, lensId: Int?, items: Map<String, Any>, iotCallback: IoTCallback?): IoTRequest {
            // lensId is sent only when it is non-null, so the server default applies otherwise.
            val args = mutableMapOf(
                "iotId" to iotId,
                "items" to items
            )
            if (lensId != null) {
                args += "lensId" to lensId
            }
            // The returned IoTRequest's id is what CloudPanelDevice.setProperties builds into its
            // watch event name.
            return GatewayAPIUtil.authRequest("/client/thing/properties/set", args, iotCallback, null)
        }

        /**
         * 发起获取属性请求 成功时回调原始数据
         *
         * [CloudPanelDevice.getProperties]
         */
        @JvmStatic
        fun getProperties(iotId: String, panelCallback: IPanelCallback?) {
            // Always bypasses the cache (noCache is true). On success the caller gets the raw
            // response text instead of the IoTResponse.
            getProperties(iotId, object : IPanelCallback {
                override fun onComplete(bSuc: Boolean, any: Any?) {
                    panelCallback?.onComplete(bSuc, if (bSuc) (any as IoTResponse).rawData else any)
                }
            }, true)
        }

        /**
         * 发起获取属性请求
         *
         * [CloudPanelDevice.getProperties]
         */
        @JvmStatic
        fun getProperties(iotId: String, panelCallback: IPanelCallback?, noCache: Boolean) {
            // The request runs on an IO coroutine, and the callback is invoked from there.
            val cb = PanelCallbackWrapper(panelCallback)
            GlobalScope.launch(Dispatchers.IO) {
                val rsp = mPropertiesCache.request(mapOf("iotId" to iotId), noCache)
                if (rsp == null) {
                    cb.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                } else {
                    cb.onComplete(true, rsp)
                }
            }
        }

        /**
         * 获取指定镜头的属性值
         */
        fun getPropertyValue(lensId: Int, identifier: String, propertyMap: JSONObject?): ThingPropertyValue? {
            // Round-trips the stored array through JSON into a typed list, so the result is a new
            // object each call. A missing identifier or an out-of-range lens gives null.
            propertyMap ?: return null

            val list = propertyMap.getJSONArray(identifier) ?: return null
            val json = JsonUtils.toJsonString(list)
            val values = JsonUtils.parseArray(json, ThingPropertyValue::class.java)
            return values?.getOrNull(lensId)
        }


        /**
         * 获取指定属性值
         * @param propertyMap 属性数据源
         * @return 属性值包装
         */
        fun getPropertyValue(identifier: String, propertyMap: JSONObject?): ThingPropertyValue? {
            // 默认取镜头0
            return Companion.getPropertyValue(0, identifier, propertyMap)
        }

        /**
         * 获取一些综合属性 设备信息 等等
         */
        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any?>>?) {
            // Reads properties allowing the cache (noCache is false), then flattens abilities and
            // selected properties into one map.
            getProperties(iotId, object : IPanelCallback {
                override fun onComplete(bSuc: Boolean, any: Any?) {
                    if (bSuc) {
                        val map = mutableMapOf<String, Any?>()
                        val rsp = any as IoTResponse
                        // A response without propertyMap makes every ability false, every listed
                        // property null, and the lens count 1.
                        val propertyMap = ((rsp.data as? JSONObject)?.getJSONObject("propertyMap"))
                        // Each ability is stored under its ability name with a true or false
                        // value.
                        val iterator = ThingAbilityEnum.entries.iterator()
                        // 评估功能能力集合
                        while (iterator.hasNext()) {
                            val ability = iterator.next()
                            val supportAbility = supportAbility(ability, propertyMap)
                            map[ability.ability.name] = supportAbility
                        }
                        val lensCount = getPropertyValue(ThingPropertyEnum.LensCount.identifier, propertyMap)
                        // Without a LensCount value the device is treated as having one lens.
                        map[ThingPropertyEnum.LensCount.identifier] = lensCount?.value?.toInt() ?: 1
                        val requiredProperty = arrayOf(
                            ThingPropertyEnum.VideoCodec,
                            ThingPropertyEnum.AudioCodec,
                            ThingPropertyEnum.SubVideoCodec,
                            ThingPropertyEnum.SubAudioCodec,
                            ThingPropertyEnum.TalkAudioCodec,
                            ThingPropertyEnum.TalkVideoCodec,
                            ThingPropertyEnum.powerstate,
                            ThingPropertyEnum.BatteryPercentage,
                            ThingPropertyEnum.DeviceWorkMode,
                            ThingPropertyEnum.CodecList,
                            ThingPropertyEnum.PtzAngle
                        )
                        // Each listed property maps to its lens-0 value string, or to null when it
                        // was not reported.
                        for (property in requiredProperty) {
                            val propertyValue = getPropertyValue(property.identifier, propertyMap)
                            map[property.identifier] = propertyValue?.value
                        }
                        listener?.onResult(map)
                    } else {
                        listener?.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
                    }
                }
            }, false)
        }

        /**
         * 根据设备属性上报获取某个功能对应的code组装出对应的能力信息
         *
         * [ThingAbilityEnum]
         */
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyMap: JSONObject?): Boolean {
            // The ability property holds a JSON array of integer codes. For example, the value
            // "[1,3]" with ability code 3 gives true, and a missing or unparseable value gives
            // false.
            val propertyValue = getPropertyValue(thingAbilityEnum.propertyEnum.identifier, propertyMap) ?: return false
            val abilities = JsonUtils.parseArray(propertyValue.value, Integer.TYPE) ?: return false
            return abilities.contains(thingAbilityEnum.ability.code)
        }

        /**
         * 发起获取设备在线状态
         * @param iotId 设备iotId
         * @param panelCallback 回调
         */
        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            // Status comes straight from the gateway with no caching, and is delivered through
            // DeviceStatusCallback.
            val cb = PanelCallbackWrapper(panelCallback)
            GatewayAPIUtil.authRequest("/client/thing/status/get", mapOf("iotId" to iotId), DeviceStatusCallback(cb), null)
        }

        /**
         * Created lazily and shared by all instances, so devices reuse each other's cached
         * responses for the same request arguments.
         */
        private val mPropertiesCache by lazy {
            PropertiesCache()
        }

        /**
         * Shared TSL cache, keyed by the productKey and deviceName map passed to request.
         */
        private val tslCache by lazy {
            TslCache()
        }

        /**
         * Shared device-info cache, which the unbind handling refreshes for the unbound iotId.
         */
        private val mThingInfoCache by lazy {
            ThingInfoCache()
        }
    }

}

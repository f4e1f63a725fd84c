/*
 * Presents a device reached over the local network as a panel: service calls go to the LAN
 * signaling manager, and device-to-app transparent messages are relayed to subscribed panel
 * callbacks. The companion registers a single listener on the LAN signaling manager, skipped when
 * one already exists. That listener turns each incoming request into a NotificationMessage and
 * emits it on one emitter shared by all instances. Each instance hears every such message, keeps
 * those addressed to its own device and fans them out to its callbacks. Property and ability
 * lookups read a TSL JSON that init copies from the device info, so they need init to have run
 * first.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements EventCallback so the instance itself is the listener registered on the shared
 * emitter, with onEvent as its entry point.
 */
class LanPanelDevice(private val mDeviceInfo: DeviceInfo): IPanelDevice, EventEmitter.EventCallback {
    /**
     * Set to true only by destroy; nothing in this class reads it.
     */
    override var isInvalidated: Boolean = false

    /**
     * 事件订阅回调。一个设备面板可能有多个回调，事件触发时需要同时通知到所有回调中
     */
    private val eventCallbacks = ArrayList<PanelEventCallback>()

    /**
     * 获取物模型属性
     */
    private var tslProperties: JSONObject? = null

    /**
     * 事件触发器
     */
    companion object {
        private const val tag = "LanPanelDevice"
        /**
         * Shared by every instance, so one emit reaches all instances registered in init that have
         * not been destroyed.
         */
        private val eventEmitter = EventEmitter()

        private fun subscribeDevTransMsg () {
            // The same concatenated name is used for the has check and for on, which is what keeps
            // repeated calls from adding duplicate listeners.
            val eventName = SignalingCmdDef.THING_SERVICE_INVOKE.getMethod() + ThingInvokeServiceType.devTransMsg
            // 已订阅过事件，则不需要再订阅
            if (LanLinkSignalingDeviceMgr.has(eventName)) {
                return
            }

            LanLinkSignalingDeviceMgr.on(eventName, object : EventEmitter.EventCallback {

                override fun onEvent(vararg args: Any?) {
                    // Assumes the first argument is a SignallingDeviceReqParams; any other type
                    // throws a ClassCastException inside the listener.
                    val params: SignallingDeviceReqParams = args[0] as SignallingDeviceReqParams
                    // Round-trips the params through a JSON string to get a JSONObject whatever
                    // their original type; if parsing yields null the message is dropped.
                    val objs: JSONObject? = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))

                    IoTLogger.v(tag, "subscribe $eventName $objs")
                    if (objs != null){
                        val message = NotificationMessage(
                            params.id,
                            NotificationType.DEV_TRANS_MSG,
                            null,
                            objs,
                            null
                        )
                        // Copying productKey and deviceName lets onEvent match the message to the
                        // right instance.
                        message.productKey = params.productKey
                        message.deviceName = params.deviceName
                        eventEmitter.emit("DEV_TRANS_MSG", message)
                    }
                }
            })
        }

    }

    init {
        // Registered at construction, so until destroy removes it each instance receives
        // DEV_TRANS_MSG for every device and filters in onEvent.
        eventEmitter.on("DEV_TRANS_MSG", this)
    }

    override fun destroy() {
        this.isInvalidated = true
        eventEmitter.off("DEV_TRANS_MSG", this)
    }

    fun finalize() {
        this.destroy()
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {
    }

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
    }

    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        // Delegates to the CloudPanelDevice helper; tslProperties stays null until init has run.
        return CloudPanelDevice.getPropertyValue(identifier, tslProperties)
    }

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        val value = getPropertyValue(identifier)
        val thingTSLProperty = getThingTSLProperty(identifier)
        // The unit is attached only when both a TSL definition and a value exist; otherwise the
        // value is returned unchanged.
        if (thingTSLProperty != null && value != null) {
            try {
                var unit: String?
                val specs = thingTSLProperty.dataType.specs
                val info = if (specs is JSONObject) specs else null

                if (info != null) {
                    unit = info.getString("unit")
                    if (!TextUtils.isEmpty(unit)) {
                        // Mutates the returned value object in place and returns early with the
                        // unit set.
                        value.unit = unit
                        return value
                    }
                }
            } catch (e: Throwable) {
                // Any failure while reading specs is only logged, and the value is returned
                // without a unit.
                IoTLogger.e(tag, "getPropertyValueUnit property=$thingTSLProperty", e)
            }
        }
        return value
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        // Builds the reply locally from the status cached in the device info plus the current
        // time; the device is not queried, and the callback runs on an IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            val responseImpl = IoTResponseImpl()
            responseImpl.code = 200
            responseImpl.data = mapOf(
                "status" to mDeviceInfo.status,
                "time" to System.currentTimeMillis(),
            )
            panelCallback.onComplete(true, JsonUtils.toJsonString(responseImpl))
        }
    }

    /**
     * 获取设备属性
     */
    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return null
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {
    }

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        // 提前监听事件
        Companion.subscribeDevTransMsg()
        // 获取TSL 协议
        tslProperties = mDeviceInfo.thingProperties.get("__tslProperty__") as? JSONObject

        // 模拟异步回调
        GlobalScope.launch(Dispatchers.IO) {
            // Always reports success with null data, on an IO thread rather than the caller's.
            panelCallback.onComplete(true, null)
        }
    }

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        // A null argument map is replaced by an empty one, so the signaling call never receives
        // null args.
        val dealArgs = args ?: mutableMapOf()
        val panelCallbackWrapper = PanelCallbackWrapper(panelCallback)

        try {
            LanLinkSignalingDeviceMgr.invokeThingService(
                mDeviceInfo.productKey,
                mDeviceInfo.deviceName,
                lensId,
                identifier,
                dealArgs,
                object : OnResultListener<SignallingRsp> {
                    override fun onResult(result: SignallingRsp) {
                        panelCallbackWrapper.onComplete(true, result)
                    }

                    override fun onError(error: IoTSDKError) {
                        panelCallbackWrapper.onComplete(false, error)
                    }
                },
                timeout
            )
        } catch (error: Exception) {
            // For example not connected: the caller gets the error instead of waiting forever.
            IoTLogger.e(tag, "invokeService $identifier", error)
            // Exceptions that are not an IoTSDKError are wrapped, so onComplete always receives an
            // IoTSDKError on failure.
            panelCallbackWrapper.onComplete(false, error as? IoTSDKError ?: IoTSDKError(error))
        }
    }

    override fun onEvent(vararg args: Any?) {
        if(args[0] is NotificationMessage){
            val message = args[0] as NotificationMessage
            // && binds tighter than ||, so a message matches when productKey and deviceName both
            // match, or when iotId alone matches, even if the product key differs.
            if (message.productKey == mDeviceInfo.productKey
                && message.deviceName == mDeviceInfo.deviceName || message.iotId == mDeviceInfo.iotId) {
                // The lock covers only launching the coroutines; callbacks run later, so list
                // changes after this loop don't affect notifications already launched.
                synchronized(eventCallbacks) {
                    for (callback in eventCallbacks) {
                        // 使用协程，保证单个回调异常不影响其他回调
                        GlobalScope.launch {
                            try {
                                callback.onNotify(
                                    mDeviceInfo.iotId,
                                    SubscribeEventTypeEnum.valueOf(message.type.name),
                                    message.data
                                )
                            } catch (error: Throwable) {
                                IoTLogger.e(tag, "onMessage trigger onNotify error", error)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setProperties(
        thingProperty: ThingTSLProperty,
        value: Any,
        panelCallback: IPanelCallback
    ) {
    }

    override fun setProperties(
        lensId: Int?,
        items: Map<String, Any>,
        panelCallback: IPanelCallback
    ) {

    }

    override fun setPropertiesTimeout(timeout: Long) {
    }

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        // 提前监听事件
        Companion.subscribeDevTransMsg()
        synchronized(eventCallbacks) {
            // Every call adds a new wrapper, so subscribing the same callback twice makes it
            // notified twice.
            eventCallbacks.add(PanelEventCallback(panelEventCallback))
        }
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        // Delegates to the CloudPanelDevice helper with the TSL loaded by init.
        return CloudPanelDevice.supportAbility(thingAbilityEnum, tslProperties)
    }

    override fun supportProperty(identifier: String): Boolean {
        // True only when the TSL has been loaded and contains the identifier as a key.
        return tslProperties?.containsKey(identifier) == true
    }

    override fun supportService(identifier: String): Boolean {
        // Returns true for any identifier without consulting the TSL.
        return true
    }

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        synchronized(eventCallbacks) {
            // Matches on the wrapped callback and removes only the first match, so a callback
            // subscribed twice keeps one entry.
            val match = eventCallbacks.find { it.callback == panelEventCallback }
            if (match != null) {
                eventCallbacks.remove(match)
            }
        }
    }

}

/*
 * Wraps one device behind IPanelDevice and forwards each instance call to an inner implementation
 * picked at construction. A LanPanelDevice is used when the given DeviceInfo reports a LAN device;
 * otherwise a CloudPanelDevice is used. Cloud implementations are shared through a process-wide
 * map keyed by iotId, so wrappers for the same iotId reuse one cloud object until it reports
 * itself invalidated. A user logout destroys and drops every cached cloud object, and destroy on a
 * wrapper releases a cloud object only once it is invalidated.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class PanelDevice(
    private val iotId: String,
    productKey: String?,
    deviceName: String?,
    origin: String?,
    deviceInfo: DeviceInfo?
) : IPanelDevice {
    companion object {
        val TAG = PanelDevice::class.java.simpleName

        // cloud devices are shared per iotId until they are invalidated
        private val cloudDevices = ConcurrentHashMap<String, CloudPanelDevice>()

        /**
         * Runs once, when the companion is first used, so the logout listener is registered a
         * single time for the process rather than once per wrapper.
         */
        init {
            IoTDispatcher.on(
                "EVENT_USER_LOGOUT",
                object : EventEmitter.EventCallback {
                    override fun onEvent(vararg args: Any?) {
                        IoTLogger.i(
                            TAG,
                            "on user logout. cache size=${cloudDevices.size} ${Collections.list(cloudDevices.keys()).joinToString(",")}"
                        )

                        // Each cached device is destroyed before the map is cleared, because
                        // clearing alone would drop the references without releasing them. After
                        // this, the next wrapper for any iotId builds a fresh cloud device.
                        cloudDevices.forEach { (_, device) -> device.destroy() }
                        cloudDevices.clear()
                    }
                }
            )
        }

        @JvmStatic
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyMap: JSONObject?): Boolean {
            return CloudPanelDevice.supportAbility(thingAbilityEnum, propertyMap)
        }

        /**
         * These static helpers act on an iotId through CloudPanelDevice directly, so they neither
         * create nor reuse an entry in the shared map.
         */
        @JvmStatic
        fun setProperties(
            iotId: String,
            lensId: Int?,
            items: Map<String, Any>,
            iotCallback: IoTCallback?
        ) {
            CloudPanelDevice.setProperties(iotId, lensId, items, iotCallback)
        }

        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any?>>?) {
            CloudPanelDevice.getThingExtra(iotId, listener)
        }

        /**
         * Returns a new wrapper on every call; only the cloud object inside may be shared with
         * earlier wrappers for the same iotId.
         */
        @JvmStatic
        fun getInstance(iotId: String, productKey: String?, deviceName: String?): PanelDevice {
            return PanelDevice(iotId, productKey, deviceName)
        }

        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            CloudPanelDevice.getDeviceStatus(iotId, panelCallback)
        }
    }

    /**
     * Example: with deviceInfo null and a live cached entry for "a1", that entry is resubscribed
     * and reused. If the entry is invalidated or absent, a new CloudPanelDevice is built and
     * stored under "a1", replacing any old entry. A LAN device is never put in the map.
     */
    private val device: IPanelDevice =
        if (deviceInfo != null && deviceInfo.isLanDevice)
            LanPanelDevice(deviceInfo)
        else cloudDevices[iotId]
            ?.let {
                // Mapping an invalidated entry to null makes the elvis branch build a replacement,
                // while a reused entry has subscribe called again each time a wrapper picks it up.
                if (it.isInvalidated) null
                else it.apply { subscribe() }
            }
            ?: CloudPanelDevice(iotId, productKey, deviceName, origin)
                .apply { cloudDevices[iotId] = this }

    init {
        IoTLogger.d(TAG, "create PanelDevice $iotId $device")
    }

    /**
     * Every secondary constructor funnels into the primary one. Only this one passes a DeviceInfo,
     * so it alone can select the LAN path, and it takes iotId, productKey and deviceName from that
     * DeviceInfo.
     */
    constructor(deviceInfo: DeviceInfo) : this(deviceInfo.iotId, deviceInfo.productKey, deviceInfo.deviceName, null, deviceInfo)
    constructor(iotId: String, origin: String?) : this(iotId, null, null, origin)
    constructor(iotId: String, productKey: String?, deviceName: String?) : this(iotId, productKey, deviceName, null)
    constructor(iotId: String, productKey: String?, deviceName: String?, origin: String?) : this(iotId, productKey, deviceName, origin, null)

    override fun init(context: Context?, panelCallback: IPanelCallback) {
        IoTLogger.d(TAG, "init PanelDevice $iotId $device")
        device.init(context, panelCallback)
    }

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        device.invokeService(lensId, identifier, args, panelCallback, timeout)
    }

    override fun setProperties(
        lensId: Int?,
        items: Map<String, Any>,
        panelCallback: IPanelCallback
    ) {
        device.setProperties(lensId, items, panelCallback)
    }

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
        device.getProperties(panelCallback, noCache)
    }

    override fun setPropertiesTimeout(timeout: Long) {
        device.setPropertiesTimeout(timeout)
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        device.getStatus(panelCallback)
    }

    override fun getLastEvent(panelCallback: IPanelCallback) {
        device.getLastEvent(panelCallback)
    }

    override fun getTslByCache(panelCallback: IPanelCallback?) {
        device.getTslByCache(panelCallback)
    }

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return device.getThingTSLProperty(identifier)
    }

    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return device.getPropertyValue(identifier)
    }

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        return device.getPropertyValueUnit(identifier)
    }

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        device.subscribeEvent(panelEventCallback)
    }

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        device.unsubscribeEvent(panelEventCallback)
    }

    override fun destroy() {
        // A LAN device belongs to this wrapper alone and is destroyed at once, whereas a
        // still-valid cloud device stays in the map for other wrappers and later lookups.
        if (device is LanPanelDevice) {
            device.destroy()
        } else {
            // shared cloud devices are only released once invalidated
            if (device.isInvalidated) {
                // The entry is removed so that no later constructor finds the destroyed object.
                cloudDevices.remove(iotId)
                device.destroy()
            }
        }
    }

    override fun supportService(identifier: String): Boolean {
        return device.supportService(identifier)
    }

    override fun supportProperty(identifier: String): Boolean {
        return device.supportProperty(identifier)
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return device.supportAbility(thingAbilityEnum)
    }

    // the invalidation state belongs to the wrapped device
    override var isInvalidated: Boolean
        get() = device.isInvalidated
        set(value) {}
}

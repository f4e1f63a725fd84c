/*
 * Declares the contract a device panel uses to load status, TSL and properties, check supported
 * properties, services and abilities, write properties, invoke services and subscribe to events.
 * Results come back through IPanelCallback. The getProperties, setProperties and invokeService
 * overloads are default methods that fill in the omitted arguments and pass them to one abstract
 * method per operation.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty

interface IPanelDevice {
    var isInvalidated: Boolean

    fun init(context: Context?, panelCallback: IPanelCallback)

    fun getStatus(panelCallback: IPanelCallback)

    fun getTslByCache(panelCallback: IPanelCallback?)

    fun getLastEvent(panelCallback: IPanelCallback)

    fun getProperties(panelCallback: IPanelCallback?) {
        // Passes noCache as true, so callers of this overload never ask for cached values.
        getProperties(panelCallback, true)
    }

    fun getProperties(
        panelCallback: IPanelCallback?,
        noCache: Boolean
    )

    fun supportProperty(identifier: String): Boolean

    fun supportService(identifier: String): Boolean

    fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean

    fun getThingTSLProperty(identifier: String): ThingTSLProperty?

    fun getPropertyValueUnit(identifier: String): ThingPropertyValue?

    fun getPropertyValue(identifier: String): ThingPropertyValue?

    fun setProperties(
        thingProperty: ThingTSLProperty,
        value: Any,
        panelCallback: IPanelCallback
    ) {
        // Wraps one property as a one-entry map keyed by its identifier, so identifier "power"
        // with value 1 becomes {power=1}.
        setProperties(mapOf(thingProperty.identifier to value), panelCallback)
    }

    fun setProperties(
        items: Map<String, Any>,
        panelCallback: IPanelCallback
    ) {
        // Passes a null lensId, which leaves lens handling to the implementation.
        setProperties(null, items, panelCallback)
    }

    fun setProperties(
        lensId: Int?,
        items: Map<String, Any>,
        panelCallback: IPanelCallback
    )

    fun invokeService(identifier: String) {
        invokeService(identifier, null, null)
    }

    fun invokeService(identifier: String, args: Map<String, Any>?) {
        invokeService(identifier, args, null)
    }

    fun invokeService(
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?
    ) {
        invokeService(identifier, args, panelCallback, null)
    }

    fun invokeService(
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) {
        // Every invokeService overload without a lensId ends here with lens 0. Omitted args,
        // callback and timeout arrive as null.
        invokeService(0, identifier, args, panelCallback, timeout)
    }

    fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?
    ) {
        // Keeps the caller's lensId but passes a null callback and timeout, so no result is
        // reported to the caller.
        invokeService(lensId, identifier, args, null, null)
    }

    /**
     * Implementations must accept null args, a null callback and a null timeout, because the
     * overloads above pass them.
     */
    fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    )

    fun subscribeEvent(panelEventCallback: IPanelEventCallback)

    fun unsubscribeEvent(panelEventCallback: IPanelEventCallback)

    fun setPropertiesTimeout(timeout: Long)

    fun destroy()
}

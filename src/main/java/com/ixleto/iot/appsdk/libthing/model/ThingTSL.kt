/*
 * Nullable property and service lists; each Service carries only an identifier.
 */
package com.ixleto.iot.appsdk.libthing.model

/**
 * 物模型
 */
data class ThingTSL(
    var properties: List<ThingTSLProperty>? = null,
    var services: List<Service>? = null,
) {
    data class Service(
        var identifier: String? = null,
    )
}

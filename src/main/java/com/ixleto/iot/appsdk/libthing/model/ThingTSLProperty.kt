/*
 * One property: identifier plus a DataType of type name and untyped specs.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLProperty(
    var identifier: String = "",
    var dataType: DataType = DataType(),
) {
    data class DataType(
        var type: String? = null,
        var specs: Any? = null,
    )
}

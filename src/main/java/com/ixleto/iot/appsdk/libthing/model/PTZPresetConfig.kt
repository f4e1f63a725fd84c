/*
 * Holds the PTZ preset configuration as a nullable list of items.
 */
package com.ixleto.iot.appsdk.libthing.model

data class PTZPresetConfig(
    val arr: List<PTZPresetConfigItem>?,
)

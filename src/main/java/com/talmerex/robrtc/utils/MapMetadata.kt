package com.talmerex.robrtc.utils

import java.io.InputStream

/**
 * A map's YAML beside its PGM image: resolution in metres per pixel, and origin, the map
 * position (x, y) in metres of the image's lower-left pixel.
 */
class MapMetadata(
    @JvmField val resolution: Double,
    @JvmField val originX: Double,
    @JvmField val originY: Double
) {
    companion object {
        /** Reads "resolution: 0.05" and "origin: [x, y, yaw]" from flat "key: value" lines. */
        @JvmStatic
        fun fromYaml(input: InputStream): MapMetadata {
            val values = input.bufferedReader().readLines()
                .map { it.substringBefore('#') }
                .filter { ':' in it }
                .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
            val origin = values["origin"].orEmpty().trim('[', ']').split(',').map { it.trim().toDouble() }
            return MapMetadata(values.getValue("resolution").toDouble(), origin[0], origin[1])
        }
    }
}

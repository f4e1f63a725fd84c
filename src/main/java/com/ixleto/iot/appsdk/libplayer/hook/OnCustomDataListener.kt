/*
 * Receives custom data bytes together with a size value.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface OnCustomDataListener {
    fun onCustomData(data: ByteArray, size: Int)
}

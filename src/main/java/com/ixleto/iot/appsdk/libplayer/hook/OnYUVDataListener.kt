/*
 * Receives one frame as separate Y, U and V arrays with its width and height.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface OnYUVDataListener {
    fun onYUVData(y: ByteArray, u: ByteArray, v: ByteArray, width: Int, height: Int)
}

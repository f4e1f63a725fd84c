/*
 * Receives a video size change as a new width and height.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface OnVideoSizeChangeListener {
    fun onVideoSizeChange(width: Int, height: Int)
}

/*
 * Receives each block as a byte array plus a size value.
 */
package com.ixleto.iot.appsdk.libplayer.hook

/**
 * 点云数据回调。
 */
interface OnDianYunDataListener {
    fun onDianYunData(data: ByteArray, size: Int)
}

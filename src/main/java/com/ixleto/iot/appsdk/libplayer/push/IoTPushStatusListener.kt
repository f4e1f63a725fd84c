/*
 * Callback through which push (talk) state changes arrive, each together with an integer code.
 */
package com.ixleto.iot.appsdk.libplayer.push

interface IoTPushStatusListener {
    fun onStatusChange(status: PushStateEnum, code: Int)
}

/*
 * Four push states, from idle through prepared to success, or error.
 */
package com.ixleto.iot.appsdk.libplayer.push

/**
 * 推流（对讲）状态。
 */
enum class PushStateEnum {
    STATE_IDLE,
    STATE_PREPARED,
    STATE_SUCCESS,
    STATE_ERROR
}

package com.ixleto.iot.appsdk.liblanlink.model

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * One step of a LAN search: an error, a result, or neither when the search address is done.
 */
data class IoTSuspendResp<T>(
    val error: IoTSDKError?,
    val data: T?,
)

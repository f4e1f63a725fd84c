/*
 * Callback reporting whether SDK initialisation succeeded, or failed with an IoTSDKError.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * The outcome of IoTSmart.init.
 */
interface IoTSDKInitResultCallback {
    fun onSuccess()

    fun onFailure(exception: IoTSDKError)
}

/*
 * Lets the API client ask whether a rejected token was refreshed. It gets the platform type and
 * the error, which may be null.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * token 失效回调：返回 true 表示已刷新 token，请求可重发
 */
interface IoTTokenInvalidRefreshCallback {
    fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, error: IoTSDKError?): Boolean
}

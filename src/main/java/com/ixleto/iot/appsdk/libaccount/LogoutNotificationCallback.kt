/*
 * Handles a server-pushed user logout message: it logs the event, clears the stored user info,
 * then reports a SERVER_NOTIFY_LOGOUT error through the app's token-invalid callback.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.UserMessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.UserNotificationMessage

/**
 * Description: User forced logout notification
 **/
internal class LogoutNotificationCallback : UserMessageNotificationCallback() {
    override fun onMessage(message: UserNotificationMessage) {
        IoTLogger.i(OpenAccount.TAG, "setTokenInvalidCallback onMessage USER_LOGOUT")
        // The local user info is cleared before the app is told, so the callback already sees the
        // user as logged out.
        IoTUserInfoCenter.clearUserInfo(true)

        OpenAccount.tokenInvalidCallback?.onTokenInvalid(
            IoTSDKError(ErrorCode.SERVER_NOTIFY_LOGOUT)
        )
    }
}

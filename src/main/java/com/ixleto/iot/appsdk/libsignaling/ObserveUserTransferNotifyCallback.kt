package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef

/**
 * Same conversion as the logout command, for the transfer notification.
 */
internal class ObserveUserTransferNotifyCallback(cmd: SignalingCmdDef, type: UserNotificationType) :
    EventEmitter.EventCallback by ObserveUserLogoutCallback(cmd, type)

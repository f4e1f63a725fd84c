/*
 * Kinds of user notification, carried as UserNotificationMessage.type.
 */
package com.ixleto.iot.appsdk.libsignaling

enum class UserNotificationType {
    USER_LOGOUT,
    TRANSFER_NOTIFY,
}

/*
 * Runs one status poll for a DeviceWakeUpMgr. When the device is online it stops the manager's
 * timers and reports the status; otherwise it may resend the wake-up with a doubling backoff.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import kotlin.jvm.internal.Ref

internal class RefreshStatusCoroutine(private val mgr: DeviceWakeUpMgr, private val lastRefreshTime: Ref.LongRef) {
    suspend fun refresh() {
        val status = UserDeviceMgr.getDeviceStatus(mgr.iotId)
        if (status == DeviceStatus.ONLINE.status) {
            mgr.stopRefreshStatus()
            mgr.wakeupTimer?.cancel()
            mgr.wakeupTimer = null
            mgr.retryInterval = 500L
            val contentJson = JSONObject()
            contentJson["status"] = status
            val msg = NotificationMessage(
                "",
                NotificationType.DEVICE_STATUS,
                mgr.iotId,
                contentJson,
                null
            )
            // Only one path is notified: the global event when no listener is set, otherwise the
            // listener.
            if (mgr.statusListener == null) {
                MsgNotificationMgr.emitEvent(NotificationType.DEVICE_STATUS, msg)
            } else {
                mgr.statusListener?.onResult(DeviceStatus.ONLINE)
            }
        } else {
            // retry next period
            val currentTime = System.currentTimeMillis()
            // Starting from retryInterval 500, resends happen once more than 500, then 1000, 2000,
            // 4000 and 4000 ms have passed since the last one; a poll before then does nothing.
            if (currentTime - lastRefreshTime.element > mgr.retryInterval) {
                mgr.retryInterval = (mgr.retryInterval * 2).coerceAtMost(4000L)
                lastRefreshTime.element = currentTime
                UserDeviceMgr.deviceWakeUp(mgr.iotId, null)
            }
        }
    }
}

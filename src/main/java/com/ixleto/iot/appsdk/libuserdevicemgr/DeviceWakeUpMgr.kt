/*
 * Drives a device wake-up and then polls until the device reports online. wakeup cancels any
 * running timers, resets the retry interval to 500 ms and asks UserDeviceMgr to wake the device
 * with a WakeupCallback bound to this manager. Each tick of the startRefreshStatus timer launches
 * RefreshStatusCoroutine, which reads and writes this object's retryInterval, wakeupTimer and
 * statusListener. That coroutine stops the timers once the device is online. stop cancels both
 * timers.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceWakeUpMgr(
    internal val iotId: String,
    internal val waitTimeout: Long,
    private val refreshInterval: Long
) {
    constructor(iotId: String) : this(iotId, 30000L)

    constructor(iotId: String, waitTimeout: Long) : this(iotId, waitTimeout, 1000L)

    companion object {
        private val TAG = DeviceWakeUpMgr::class.java.simpleName
    }

    internal var wakeupTimer: Timer? = null
    private var refreshTimer: Timer? = null
    internal var statusListener: OnResultListenerWrapper<DeviceStatus>? = null
    /**
     * Backoff between wake-up resends while polling; RefreshStatusCoroutine doubles it up to 4000
     * ms, and stop and wakeup reset it to 500 ms.
     */
    internal var retryInterval = refreshInterval

    fun stop() {
        IoTLogger.i(TAG, "wakeup stop ${this}")
        stopRefreshStatus()
        wakeupTimer?.cancel()
        wakeupTimer = null
        retryInterval = 500L
    }

    fun wakeup() {
        IoTLogger.i(TAG, "wakeup start timeout=$waitTimeout interval=$refreshInterval ${this}")
        stopRefreshStatus()
        wakeupTimer?.cancel()
        wakeupTimer = null
        retryInterval = 500L
        val callback = WakeupCallback(this)
        UserDeviceMgr.deviceWakeUp(iotId, callback)
    }

    internal fun startRefreshStatus() {
        stopRefreshStatus()
        IoTLogger.i(TAG, "wake refresh status start. interval=$refreshInterval ${this}")
        // Mutable holder shared by every tick of this timer, recording when the last wake-up
        // resend happened.
        val lastRefreshTime = Ref.LongRef()
        lastRefreshTime.element = System.currentTimeMillis()
        refreshTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Each tick starts a new coroutine without waiting for the previous one, so a
                    // slow status query does not hold back later ticks.
                    GlobalScope.launch(Dispatchers.IO) {
                        RefreshStatusCoroutine(this@DeviceWakeUpMgr, lastRefreshTime).refresh()
                    }
                }
            }, 500, refreshInterval)
        }
    }

    internal fun stopRefreshStatus() {
        IoTLogger.i(TAG, "wake refresh status stop. timer=${refreshTimer} ${this}")
        refreshTimer?.cancel()
        refreshTimer = null
    }

    fun setOnStatusListener(listener: OnResultListener<DeviceStatus>) {
        IoTLogger.d(TAG, "setOnStatusListener listener=${listener} ${this}")
        // Once a listener is set, an online result goes to it instead of to the global
        // DEVICE_STATUS event.
        statusListener = OnResultListenerWrapper(listener)
    }
}

/*
 * startMonitoring records the counters and the time as a baseline and posts tick a second later.
 * Each tick turns the byte deltas into per-second rates, reports them, moves the baseline forward
 * and posts itself again, so reports continue until stopMonitoring removes it.
 */
package com.talmerex.robrtc.utils

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import java.util.Locale

/**
 * Measures the device's download and upload speed (bytes per second) from TrafficStats once a
 * second and reports it on the main thread.
 */
class NetworkSpeedMonitor(private val listener: SpeedMonitorListener) {

    interface SpeedMonitorListener {
        fun onSpeedUpdated(download: Long, upload: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var lastRx = 0L
    private var lastTx = 0L
    private var lastTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            // TrafficStats reports -1 when unsupported, so negatives become 0.
            val rx = TrafficStats.getTotalRxBytes().coerceAtLeast(0)
            val tx = TrafficStats.getTotalTxBytes().coerceAtLeast(0)
            val now = System.currentTimeMillis()
            // A 1 ms floor avoids dividing by zero; 2,048,000 bytes over 2000 ms gives 1,024,000
            // B/s.
            val seconds = ((now - lastTime) / 1000f).coerceAtLeast(0.001f)
            // A counter that went backwards reports 0.
            listener.onSpeedUpdated(((rx - lastRx) / seconds).toLong().coerceAtLeast(0),
                ((tx - lastTx) / seconds).toLong().coerceAtLeast(0))
            lastRx = rx
            lastTx = tx
            lastTime = now
            handler.postDelayed(this, 1000)
        }
    }

    fun startMonitoring() {
        lastRx = TrafficStats.getTotalRxBytes().coerceAtLeast(0)
        lastTx = TrafficStats.getTotalTxBytes().coerceAtLeast(0)
        lastTime = System.currentTimeMillis()
        // Removing first keeps a single loop when start is called twice.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000)
    }

    fun stopMonitoring() {
        handler.removeCallbacks(tick)
    }

    /** 512 -> "512 B/s", 2048 -> "2.0 KB/s", 3145728 -> "3.0 MB/s" */
    fun formatSpeed(bytesPerSecond: Long): String = when {
        bytesPerSecond < 1024 -> "$bytesPerSecond B/s"
        bytesPerSecond < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB/s", bytesPerSecond / 1024f)
        else -> String.format(Locale.ROOT, "%.1f MB/s", bytesPerSecond / 1024f / 1024f)
    }
}

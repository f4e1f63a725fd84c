package com.talmerex.robrtc.uiv2

import android.os.Looper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, where the SDK's callbacks and the screens' effects arrive, until done. */
internal fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    assertTrue(done())
}

/** Sends one SDK request and waits for its success. */
internal fun call(request: (IoTCallback) -> Unit) {
    var answered = false
    request(object : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = throw AssertionError(exception)
        override fun onResponse(request: IoTRequest, response: IoTResponse) { answered = true }
    })
    runUntil { answered }
}

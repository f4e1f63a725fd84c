/*
 * Tests PanelDevice.invokeService over a LAN signaling link to a local TCP peer that answers one
 * newline-terminated JSON frame per request frame. A known service's answer reaches the callback
 * as data. An unknown service reaches it as an IoTSDKError carrying the peer's code. After
 * LanLinkSignalingDeviceMgr.release(), the same call fails with REQUEST_FAILED_ERROR. The signal
 * address is set before init and connect, and the PanelDevice is built on the same address.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.talmerex.libext.utils.PatternUtils
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThingServiceSignalingTest {

    /** A peer that knows Get_prop only, answering one JSON line per request line. */
    private fun startPeer(server: ServerSocket) = thread(isDaemon = true) {
        // Accepts a single connection. The line loop ends when the SDK closes its side, and the
        // daemon thread does not keep the JVM alive.
        server.accept().use { socket ->
            val out = socket.getOutputStream()
            socket.getInputStream().bufferedReader().lineSequence().forEach { line ->
                val frame = JSON.parseObject(line)
                // Only type 0 frames are answered; any other frame type is skipped.
                if (frame.getIntValue("type") != 0) return@forEach
                // A request carries its payload as a JSON string inside the frame, so it is parsed
                // a second time.
                val req = JSON.parseObject(frame.getString("data"))
                val known = req.getString("method") == "thing.service.Get_prop"
                // Echoes the request's id and method. A known service gets code 200 and no sc; any
                // other service gets 404 and sc "unknown service". The data payload is the same
                // either way.
                val rsp = JSONObject(mapOf(
                    "id" to req["id"], "method" to req["method"], "code" to if (known) 200 else 404,
                    "sc" to if (known) null else "unknown service",
                    "data" to mapOf("code" to 0, "data" to mapOf("RobrtState_battery" to mapOf("level" to 80)))
                ))
                // The reply is frame type 1 with the request frame's cmdId and seq copied. Its
                // data is a nested object, not a string as in the request.
                val answer = mapOf("type" to 1, "cmdId" to frame["cmdId"], "seq" to frame["seq"], "data" to rsp)
                // The trailing newline ends the frame, matching the line-based reading on both
                // sides.
                out.write((JSON.toJSONString(answer) + "\n").toByteArray())
                out.flush()
            }
        }
    }

    /** Invokes a service the way the app does and waits on the main looper for its result. */
    private fun invoke(device: PanelDevice, identifier: String): Any? {
        // Success and failure both arrive through onComplete's data, so one sentinel covers both,
        // with a 10 s limit.
        var result: Any? = "no answer"
        device.invokeService(identifier, mapOf("propName" to listOf("RobrtState_battery")), object : IPanelCallback {
            override fun onComplete(success: Boolean, data: Any?) {
                result = data
            }
        })
        val end = System.currentTimeMillis() + 10_000
        while (result == "no answer" && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun serviceIsAnsweredAndUnknownServiceIsAnError() {
        ServerSocket(0).use { server ->
            startPeer(server)
            val address = SignalAddressInfo("tcp", "127.0.0.1", server.localPort)
            LanLinkSignalingDeviceMgr.signalAddressInfo = address
            LanLinkSignalingDeviceMgr.init("lan_device_app_key", null)
            LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
            val device = PanelDevice(LanDeviceInfo("pk", "robot1", address))

            // The callback data is converted to a string and passed through
            // PatternUtils.getInvokeData. The JSON parsed from the result must hold the peer's
            // inner data, with battery level 80.
            val answer = JSON.parseObject(PatternUtils.getInvokeData(invoke(device, "Get_prop").toString()))
            assertEquals(80, answer.getJSONObject("data").getJSONObject("RobrtState_battery").getIntValue("level"))
            // The peer answers Dance with code 404, and that code must surface in the IoTSDKError.
            assertEquals(404, (invoke(device, "Dance") as IoTSDKError).code)
            LanLinkSignalingDeviceMgr.release()
            // with the link gone, the caller hears of it
            assertEquals(IoTSDKError.REQUEST_FAILED_ERROR, (invoke(device, "Get_prop") as IoTSDKError).code)
        }
    }
}

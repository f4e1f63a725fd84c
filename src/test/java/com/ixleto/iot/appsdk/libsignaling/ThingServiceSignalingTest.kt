package com.ixleto.iot.appsdk.libsignaling

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.talmerex.libext.utils.PatternUtils
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThingServiceSignalingTest {

    /** A peer that knows Get_prop only, answering one JSON line per request line. */
    private fun startPeer(server: ServerSocket) = thread(isDaemon = true) {
        server.accept().use { socket ->
            val out = socket.getOutputStream()
            socket.getInputStream().bufferedReader().lineSequence().forEach { line ->
                val frame = JSON.parseObject(line)
                if (frame.getIntValue("type") != 0) return@forEach
                val req = JSON.parseObject(frame.getString("data"))
                val known = req.getString("method") == "thing.service.Get_prop"
                val rsp = JSONObject(mapOf(
                    "id" to req["id"], "method" to req["method"], "code" to if (known) 200 else 404,
                    "sc" to if (known) null else "unknown service",
                    "data" to mapOf("code" to 0, "data" to mapOf("RobrtState_battery" to mapOf("level" to 80)))
                ))
                val answer = mapOf("type" to 1, "cmdId" to frame["cmdId"], "seq" to frame["seq"], "data" to rsp)
                out.write((JSON.toJSONString(answer) + "\n").toByteArray())
                out.flush()
            }
        }
    }

    private fun invoke(identifier: String): Any {
        val result = CompletableFuture<Any>()
        LanLinkSignalingDeviceMgr.invokeThingService("pk", "robot1", 0, identifier,
            mapOf("propName" to listOf("RobrtState_battery")), object : OnResultListener<SignallingRsp> {
                override fun onResult(rsp: SignallingRsp) {
                    result.complete(rsp)
                }

                override fun onError(error: IoTSDKError) {
                    result.complete(error)
                }
            })
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun serviceIsAnsweredAndUnknownServiceIsAnError() {
        ServerSocket(0).use { server ->
            startPeer(server)
            LanLinkSignalingDeviceMgr.signalAddressInfo = SignalAddressInfo("tcp", "127.0.0.1", server.localPort)
            LanLinkSignalingDeviceMgr.init("lan_device_app_key", null)
            LanLinkSignalingDeviceMgr.connect("lan_device_app_key")

            val answer = JSON.parseObject(PatternUtils.getInvokeData(invoke("Get_prop").toString()))
            assertEquals(80, answer.getJSONObject("data").getJSONObject("RobrtState_battery").getIntValue("level"))
            assertEquals(404, (invoke("Dance") as IoTSDKError).code)
            LanLinkSignalingDeviceMgr.release()
        }
    }
}

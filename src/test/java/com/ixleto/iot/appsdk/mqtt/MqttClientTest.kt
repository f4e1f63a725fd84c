/*
 * Checks that the MQTT client IoTMqttClientMgr hands out for a registered device passes messages
 * on the device's topic to its listeners, and stops once unsubscribed. A moquette broker on a free
 * local port plays the cloud's broker, and a plain Paho client plays the device publishing on that
 * topic. Subscribe is called before the broker exists, so the client has to reach it on a later
 * attempt. Every wait goes through runUntil, and the finally block tears down the device, the
 * cloud and the broker whatever the outcome.
 */
package com.ixleto.iot.appsdk.mqtt

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.mqtt.client.IoTMqttClientMgr
import com.ixleto.iot.appsdk.mqtt.client.OnMqttMessageListener
import com.ixleto.iot.appsdk.mqtt.client.RegionMqttClient
import com.talmerex.robrtc.uiv2.runUntil
import com.talmerex.robrtc.uiv2.signIn
import com.talmerex.standin.CloudStandIn
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MqttClientTest {

    @Test
    fun deviceTopicReachesTheListenerUntilUnsubscribed() {
        // a free port found beforehand: moquette learns the port that it bound to only later, on its event loop
        val port = ServerSocket(0).use { it.localPort }
        val broker = Server()
        val address = "tcp://127.0.0.1:$port"
        // Set before the cloud starts and before getMqttClient below, so the broker address is
        // already in place when the client is made.
        System.setProperty("robrtc.mqttBroker", address)
        val cloud = CloudStandIn()
        val iotId = cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1"))
        // The device side: client id dog1, in-memory persistence, so nothing is written to disk.
        val device = MqttClient(address, "dog1", MemoryPersistence())
        try {
            signIn(cloud.start(0), "13800000000")
            val dog = SampleDeviceInfo(iotId, "pkX30", "dog1")
            // The manager may return null; the !! fails the test here if no client exists for this
            // device.
            val client = IoTMqttClientMgr.getInstance(RuntimeEnvironment.getApplication()).getMqttClient(dog)!!
            val got = CopyOnWriteArrayList<String>()
            val listener = object : OnMqttMessageListener {
                override fun onMessageArrived(topic: String, message: String) { got.add("$topic $message") }
            }
            client.addOnMessageListener(listener)
            client.addOnMessageListener(listener) // the same listener twice still hears each message once
            // Each OnResultListener callback adds one entry, Unit on success or the IoTSDKError,
            // so results[0] == Unit means the call succeeded.
            val results = CopyOnWriteArrayList<Any?>()
            val result = object : OnResultListener<Unit> {
                override fun onResult(r: Unit?) { results.add(r) }
                override fun onError(e: IoTSDKError) { results.add(e) }
            }
            client.subscribe(result)
            // the broker comes up only after the client's first connect has failed
            Thread.sleep(1000)
            // Plain TCP only, on the port picked above; websocket, persistence and telemetry are
            // switched off.
            broker.startServer(MemoryConfig(Properties().apply {
                putAll(mapOf("host" to "127.0.0.1", "port" to "$port", "websocket_port" to "disabled",
                    "persistence_enabled" to "false", "telemetry_enabled" to "false"))
            }))
            // Both conditions are needed: the subscribe result only arrives once the delayed
            // connect has worked.
            runUntil { client.isConnected() && results.isNotEmpty() }
            assertEquals(Unit, results[0])

            // the device publishes on its topic; its query topic's answer shows what came before it has arrived
            val topic = RegionMqttClient.formatTopic(dog, "dog1")
            val acks = CopyOnWriteArrayList<String>()
            device.connect()
            device.subscribe(RegionMqttClient.formatTopic(dog, "dog1-querySubAck")) { _, m -> acks.add(String(m.payload)) }
            // An empty, QoS 0, non-retained publish; each call should bring exactly one more entry
            // into acks.
            val query = { device.publish(RegionMqttClient.formatTopic(dog, "dog1-querySub"), ByteArray(0), 0, false) }
            device.publish(topic, "one".toByteArray(), 0, false)
            device.publish(topic, "two".toByteArray(), 0, false)
            query()
            runUntil { acks.size == 1 }
            // Exactly two entries, in publish order, also shows that the listener added twice was
            // called once per message.
            assertEquals(listOf("$topic one", "$topic two"), got)

            // Cleared first, so that the wait below only sees the unsubscribe's own result.
            results.clear()
            client.unsubscribe(result)
            runUntil { results.isNotEmpty() }
            assertEquals(Unit, results[0])
            device.publish(topic, "three".toByteArray(), 0, false)
            query()
            runUntil { acks.size == 2 }
            // "three" was published after unsubscribing; once its query is answered the list must
            // still hold only the first two.
            assertEquals(listOf("$topic one", "$topic two"), got)
        } finally {
            // A forced disconnect waits at most 1000 ms, and only if the device ever connected.
            if (device.isConnected) device.disconnectForcibly(1000)
            cloud.stop()
            broker.stopServer()
        }
    }
}

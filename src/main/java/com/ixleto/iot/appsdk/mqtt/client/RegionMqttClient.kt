/*
 * Connects in the constructor with automatic reconnect and a clean session, so the broker drops
 * subscriptions on each connect. For that reason connectComplete resubscribes every topic in
 * subscriptions with its stored qos and answers the listeners queued while offline. For each
 * topic, a set of identity hashes records who holds it: subscribe reaches the broker on every call
 * while connected, and unsubscribe reaches it only when the last hash leaves. Incoming payloads
 * are decoded as UTF-8 and passed to all message listeners, whatever the topic.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.mqtt.model.MqttSubscribeReq
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence

/**
 * One Paho connection to a region's broker, shared by the IoTMqttClients of that region
 * (referenceCount). A topic stays subscribed while any of them (by identity hash) wants it, and
 * is subscribed again after each (re)connect.
 */
class RegionMqttClient(application: Application, address: String) {

    data class MqttSubscribeQueueItem(
        val identityHash: Int,
        val req: MqttSubscribeReq,
        val deviceInfo: SampleDeviceInfo,
        val listener: OnResultListener<Unit>?,
    )

    /** req is topic to message text */
    data class MqttPublishQueueItem(
        val identityHash: Int,
        val req: Pair<String, String>,
        val listener: OnResultListener<Unit>?,
    )

    companion object {
        private const val TAG = "RegionMqttClient"

        @JvmStatic
        fun formatTopic(deviceInfo: SampleDeviceInfo, topic: String): String {
            return "persistent://${deviceInfo.productKey}/${deviceInfo.deviceName}/$topic"
        }
    }

    val referenceCount = AtomicInteger(0)
    val serverURI: String = address

    /**
     * Each instance gets a fresh random client id, and the file persistence sits under the app
     * cache dir.
     */
    private val client = MqttAsyncClient(
        address, "robrtc-" + UUID.randomUUID(), MqttDefaultFilePersistence(application.cacheDir.absolutePath)
    )
    private val listeners = CopyOnWriteArrayList<OnMqttMessageListener>()

    // topic -> identity hashes of the clients that want it; qos and listeners waiting for the connection
    private val subscriptions = ConcurrentHashMap<String, MutableSet<Int>>()
    private val qosOf = ConcurrentHashMap<String, Int>()
    /**
     * Holds the first listener queued for each topic while offline; waitingMore takes any later
     * ones for the same topic.
     */
    private val waiting = ConcurrentHashMap<String, OnResultListener<Unit>>()
    private val waitingMore = ConcurrentHashMap<String, MutableList<OnResultListener<Unit>>>()

    init {
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                IoTLogger.i(TAG, "connectComplete $serverURI reconnect=$reconnect")
                // Runs on the first connect and on every automatic reconnect; queued listeners are
                // removed as they are used, so each is answered once.
                subscriptions.keys.forEach { topic ->
                    doSubscribe(topic, qosOf[topic] ?: 0, waiting.remove(topic))
                    // Example: three offline subscribes to one topic leave one listener in waiting
                    // and two in waitingMore, so the topic is subscribed three times, once per
                    // listener.
                    waitingMore.remove(topic)?.forEach { doSubscribe(topic, qosOf[topic] ?: 0, it) }
                }
            }

            override fun connectionLost(cause: Throwable?) {
                IoTLogger.w(TAG, "connectionLost $serverURI", cause)
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                val text = String(message.payload, Charsets.UTF_8)
                listeners.forEach { it.onMessageArrived(topic, text) }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
            }
        })
        try {
            client.connect(MqttConnectOptions().apply {
                isAutomaticReconnect = true
                isCleanSession = true
            }, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                }

                // Automatic reconnect only follows a lost connection, so a failed first connect
                // starts the same retry cycle itself.
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    IoTLogger.w(TAG, "connect $address failed, retrying", exception)
                    try {
                        client.reconnect()
                    } catch (e: Exception) {
                        IoTLogger.e(TAG, "reconnect $address", e)
                    }
                }
            })
        } catch (e: Exception) {
            IoTLogger.e(TAG, "connect $address", e)
        }
    }

    private fun actionListener(listener: OnResultListener<Unit>?) = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            listener?.onResult(Unit)
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            listener?.onError(IoTSDKError(-1, "mqtt $serverURI failed", exception))
        }
    }

    private fun doSubscribe(topic: String, qos: Int, listener: OnResultListener<Unit>?) {
        try {
            client.subscribe(topic, qos, null, actionListener(listener))
        } catch (e: Exception) {
            listener?.onError(IoTSDKError(-1, "subscribe $topic failed", e))
        }
    }

    fun addOnMessageListener(listener: OnMqttMessageListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeOnMessageListener(listener: OnMqttMessageListener) {
        listeners.remove(listener)
    }

    fun isConnected(): Boolean = client.isConnected

    /**
     * True once a hash holds the topic, even before the broker has confirmed the subscription.
     */
    fun checkSubscribed(req: MqttSubscribeReq): Boolean = subscriptions[req.topic]?.isNotEmpty() == true

    fun subscribe(identityHash: Int, req: MqttSubscribeReq, deviceInfo: SampleDeviceInfo, listener: OnResultListener<Unit>?) {
        // compute creates the holder set and adds the hash atomically for each topic, and a
        // repeated hash changes nothing.
        subscriptions.compute(req.topic) { _, s -> (s ?: ConcurrentHashMap.newKeySet()).apply { add(identityHash) } }
        qosOf[req.topic] = req.qos
        // When offline, the topic is still recorded and connectComplete subscribes it later; a
        // null listener is simply not queued.
        if (client.isConnected) {
            doSubscribe(req.topic, req.qos, listener)
        } else if (listener != null) {
            // putIfAbsent returns the listener already waiting on this topic, and in that case the
            // new one goes to waitingMore.
            waiting.putIfAbsent(req.topic, listener)?.let {
                waitingMore.getOrPut(req.topic) { CopyOnWriteArrayList() }.add(listener)
            }
        }
    }

    fun unsubscribe(identityHash: Int, topic: String, deviceInfo: SampleDeviceInfo, listener: OnResultListener<Unit>?) {
        // Returning null from computeIfPresent deletes the entry once its set is empty, and an
        // unknown topic also counts as empty. Example: with holders {7, 9}, unsubscribe 7 leaves
        // {9} and makes no broker call; unsubscribe 9 then drops the entry and, if connected,
        // unsubscribes at the broker.
        val holders = subscriptions.computeIfPresent(topic) { _, s -> s.apply { remove(identityHash) }.ifEmpty { null } }
        if (holders.isNullOrEmpty() && client.isConnected) {
            try {
                client.unsubscribe(topic, null, actionListener(listener))
                // The broker's action callback answers the listener, so the direct success below
                // is skipped.
                return
            } catch (e: Exception) {
                IoTLogger.w(TAG, "unsubscribe $topic", e)
            }
        }
        // Reached while others still hold the topic, when offline, or after the broker call threw.
        listener?.onResult(Unit)
    }

    /**
     * Drops every subscription held only by this identity hash.
     */
    fun clearHistory(identityHash: Int) {
        // Iterates a snapshot of the keys, since unsubscribe may delete entries during the loop.
        subscriptions.keys.toList().forEach { topic ->
            if (subscriptions[topic]?.contains(identityHash) == true) {
                // The hash leaves every topic it holds, and the broker is told only about topics
                // left with no holder.
                unsubscribe(identityHash, topic, SampleDeviceInfo("", ""), null)
            }
        }
    }

    fun publish(identityHash: Int, req: Pair<String, String>, listener: OnResultListener<Unit>?) {
        try {
            // QoS 0 without retain: each message is delivered at most once, and the broker keeps
            // no copy for later subscribers.
            client.publish(req.first, req.second.toByteArray(Charsets.UTF_8), 0, false, null, actionListener(listener))
        } catch (e: Exception) {
            listener?.onError(IoTSDKError(-1, "publish ${req.first} failed", e))
        }
    }

    /**
     * Answers a device's subscriber query (its "-querySub" topic) with the topics of the device
     * subscribed here, on its "-querySubAck" topic.
     */
    fun notifyDevice(deviceInfo: SampleDeviceInfo) {
        val prefix = formatTopic(deviceInfo, "")
        val topics = subscriptions.filter { it.key.startsWith(prefix) && it.value.isNotEmpty() }.keys
        publish(0, formatTopic(deviceInfo, deviceInfo.deviceName + "-querySubAck") to JsonUtils.toJsonString(topics), null)
    }

    fun disconnect() {
        try {
            // Allows up to 1000 ms for in-flight work before forcing the disconnect, and a closed
            // Paho client cannot be reused.
            client.disconnectForcibly(1000)
            client.close()
        } catch (e: Exception) {
            IoTLogger.w(TAG, "disconnect $serverURI", e)
        }
    }
}

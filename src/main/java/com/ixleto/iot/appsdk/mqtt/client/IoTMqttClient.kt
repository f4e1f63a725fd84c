/*
 * Wraps one per-device MQTT session on top of a RegionMqttClient that is shared, per broker
 * address, among device clients through a reference count. A device client is obtained through
 * getInstance, resolves its broker address in init, and then attaches to the shared client.
 * Subscribe and publish requests made before attaching wait in pending queues and are replayed on
 * attach. Incoming messages reach the device through routingListener, which filters by topic
 * before passing them to messageListeners. A client's share of the connection is released in
 * finalize or, for all clients at once, when the user-logout event fires.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.mqtt.client.RegionMqttClient.MqttPublishQueueItem
import com.ixleto.iot.appsdk.mqtt.client.RegionMqttClient.MqttSubscribeQueueItem
import com.ixleto.iot.appsdk.mqtt.model.MqttSubscribeReq
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * IoT Mqtt Client SDK
 */
class IoTMqttClient {
    companion object {

        /**
         * Both address caches are created on first access, not when the companion loads.
         */
        private val mainAddressCache by lazy { createMainAddressCache() }
        private val regionAddressCache by lazy { createRegionAddressCache() }
        /**
         * Shared connections keyed by the address passed to attachRegionClient; each entry's
         * referenceCount tracks how many device clients are attached to it.
         */
        private val regionClients = ConcurrentHashMap<String, RegionMqttClient>()
        /**
         * Device clients keyed by iotId and held softly, so an unused client can be collected, and
         * finalize then releases its share of the region connection.
         */
        private val clientRefs = ConcurrentHashMap<String,SoftReference<IoTMqttClient>>()

        /**
         * Registered once when the companion initialises. On logout, each live device client first
         * gives up its share of its region connection. Any connection still left in regionClients
         * is then reset to zero references and disconnected.
         */
        init {
            IoTDispatcher.on(
                "EVENT_USER_LOGOUT",
                object : EventEmitter.EventCallback {
                    override fun onEvent(vararg args: Any?) {
                        clientRefs.values.forEach { ref ->
                            val client = ref.get() ?: return@forEach
                            // Pending work and listeners are dropped before the connection is
                            // released, so nothing is replayed or delivered after logout.
                            client.pendingPublishes.clear()
                            client.pendingSubscribes.clear()
                            client.messageListeners.clear()
                            // 释放 MQTT 客户端。
                            synchronized(regionClients) {
                                val targetClient = client.regionClient
                                if (targetClient != null) {
                                    // Example: two device clients on one broker give a count of 2.
                                    // The first release leaves 1 and keeps the connection; the
                                    // second reaches 0 and disconnects it.
                                    val count = targetClient.referenceCount.decrementAndGet()
                                    targetClient.clearHistory(client.identityHash)
                                    targetClient.removeOnMessageListener(client.routingListener)
                                    if (count == 0) {
                                        // 释放掉不再使用的客户端连接
                                        targetClient.disconnect()
                                        regionClients.remove(targetClient.serverURI)
                                    }
                                }
                                client.regionClient = null
                            }
                        }
                        // Cleared after the loop, so getInstance builds fresh clients afterwards.
                        clientRefs.clear()
                        regionClients.values.forEach { client ->
                            client.referenceCount.set(0)
                            client.disconnect()
                        }
                        regionClients.clear()
                    }
                }
            )
        }

        private fun createMainAddressCache(): MainMqttServerAddressCache {
            return MainMqttServerAddressCache()
        }

        private fun createRegionAddressCache(): RegionMqttServerAddressCache {
            return RegionMqttServerAddressCache()
        }

        internal fun getInstance(
            deviceInfo: SampleDeviceInfo
        ): IoTMqttClient {
            // Fast path without locking; a collected SoftReference yields null and falls through
            // to creation.
            var client = clientRefs[deviceInfo.iotId]?.get()
            if (client != null) {
                return client
            }
            // Rechecked under the companion lock so two threads asking for the same iotId end up
            // with one instance.
            synchronized(this) {
                client = clientRefs[deviceInfo.iotId]?.get()
                if (client != null) {
                    return client as IoTMqttClient
                }
                return IoTMqttClient(deviceInfo).also {
                    clientRefs[deviceInfo.iotId] = SoftReference(it)
                }
            }
        }
    }

    private val deviceInfo: SampleDeviceInfo
    private val queryTopic: String

    /**
     * Passed to the region client with every subscribe, unsubscribe and publish, and to
     * clearHistory when this client's share is released.
     */
    private val identityHash: Int

    /**
     * Requests made before a region client is attached; drained in attachRegionClient.
     */
    private val pendingSubscribes =
        ConcurrentLinkedQueue<MqttSubscribeQueueItem>()
    private val pendingPublishes =
        ConcurrentLinkedQueue<MqttPublishQueueItem>()

    private val messageListeners = ConcurrentLinkedQueue<OnMqttMessageListener>()
    /**
     * Null until attachRegionClient runs and again after release; subscribe and unsubscribe branch
     * on it to choose between queueing and sending.
     */
    private var regionClient: RegionMqttClient? = null

    private val routingListener = object : OnMqttMessageListener {
        override fun onMessageArrived(topic: String, message: String) {
            when {
                topic == queryTopic -> {
                    regionClient?.notifyDevice(deviceInfo)
                    return
                }

                topic.startsWith("persistent://" + deviceInfo.productKey) && topic.contains(
                    "/" + deviceInfo.deviceName
                ) -> {
                    messageListeners.forEach {
                        it.onMessageArrived(topic, message)
                    }
                }
            }
        }
    }

    constructor(
        deviceInfo: SampleDeviceInfo
    ) {
        // Taken from this object itself, so the value stays fixed for the object's lifetime.
        this.identityHash = System.identityHashCode(this)
        this.deviceInfo = deviceInfo
        // The query topic is the device name plus a -querySub suffix, formatted like any other
        // device topic.
        this.queryTopic =
            RegionMqttClient.formatTopic(deviceInfo, deviceInfo.deviceName + "-querySub")
    }

    private fun attachRegionClient(application: Application, region: String) {
        // Lookup, creation, count increment and listener registration share the lock that the
        // release paths use, so a connection cannot be disconnected between being found and being
        // counted.
        val mqttClient = synchronized(regionClients) {
            val client = regionClients[region]
            val finalClient = client ?: RegionMqttClient(application, region)
            if (!regionClients.contains(region)) {
                regionClients[region] = finalClient
            }
            finalClient.referenceCount.incrementAndGet()
            finalClient.addOnMessageListener(routingListener)
            finalClient
        }
        // Set before draining the queues so the replayed subscribe calls take the direct path
        // instead of queueing again.
        this.regionClient = mqttClient
        // 消费队列的订阅请求
        val subscribeList = pendingSubscribes.toMutableList()
        pendingSubscribes.clear()
        IoTLogger.d("IoTMqttClient", "initRegionMqttClient subscribeList=${subscribeList.size}")
        val subscribeIterator = subscribeList.iterator()
        while (subscribeIterator.hasNext()) {
            val item = subscribeIterator.next()
            // Items in this queue are added only by subscribe, which always passes its non-null
            // listener.
            subscribe(item.req, item.listener!!)
        }

        // 消费队列的发布请求
        val publishList = pendingPublishes.toMutableList()
        pendingPublishes.clear()
        IoTLogger.d("IoTMqttClient", "initRegionMqttClient publicList=${publishList.size}")
        val publishIterator = publishList.iterator()
        while (publishIterator.hasNext()) {
            val item = publishIterator.next()
            // If regionClient is null at this point, the publish goes back into the queue instead
            // of being dropped.
            if (regionClient == null) {
                pendingPublishes.add(
                    MqttPublishQueueItem(
                        identityHash,
                        item.req,
                        item.listener,
                    )
                )
                continue
            }
            regionClient?.publish(identityHash, item.req, item.listener)
        }
    }

    /**
     * Runs when the garbage collector reclaims a client whose SoftReference was cleared. It
     * mirrors the logout release for this one client and disconnects the connection when this was
     * its last user.
     */
    protected fun finalize() {
        pendingPublishes.clear()
        pendingSubscribes.clear()
        messageListeners.clear()
        synchronized(regionClients) {
            val targetClient = regionClient
            if (targetClient != null) {
                val count = targetClient.referenceCount.decrementAndGet()
                targetClient.clearHistory(identityHash)
                targetClient.removeOnMessageListener(routingListener)
                if (count == 0) {
                    // 释放掉不再使用的客户端连接
                    targetClient.disconnect()
                    regionClients.remove(targetClient.serverURI)
                }
            }
            regionClient = null
        }
    }

    private fun subscribe(
        mqttSubscribeReq: MqttSubscribeReq,
        listener: OnResultListener<Unit>,
    ) {
        // The formatted topic is what the region client receives, while the queue keeps the raw
        // request so the replay can format it again.
        val topic = RegionMqttClient.formatTopic(deviceInfo, mqttSubscribeReq.topic)
        val newReq = mqttSubscribeReq.copy(topic = topic)
        if (regionClient == null) {
            // Deduplicated by raw topic: a second subscribe to the same topic while unattached
            // keeps only the first request and its listener.
            val findItem = pendingSubscribes.firstOrNull {
                it.req.topic == mqttSubscribeReq.topic
            }
            IoTLogger.d("IoTMqttClient", "subscribe findItem=$findItem")
            if (findItem == null) {
                pendingSubscribes.add(
                    MqttSubscribeQueueItem(
                        identityHash,
                        mqttSubscribeReq,
                        deviceInfo,
                        listener
                    )
                )
            }
            return
        }
        // Skipped when the region client reports the topic already subscribed; in that case this
        // method does not pass the listener on.
        if (regionClient?.checkSubscribed(newReq) != true) {
            regionClient?.subscribe(identityHash, newReq, deviceInfo, listener)
        }
        // 订阅查询主题
        val queryReq = MqttSubscribeReq(queryTopic)
        if (regionClient?.checkSubscribed(queryReq) != true) {
            regionClient?.subscribe(identityHash, queryReq, deviceInfo, listener)
        }
    }

    private fun unsubscribe(topic: String, listener: OnResultListener<Unit>) {
        val formatTopic = RegionMqttClient.formatTopic(deviceInfo, topic)
        // Once attached, the request goes to the region client; before that, removing the queued
        // request is enough because nothing was sent yet.
        if (regionClient != null) {
            regionClient?.unsubscribe(identityHash, formatTopic, deviceInfo, listener)
            return
        }
        pendingSubscribes.removeIf {
            it.req.topic == topic
        }
    }

    fun addOnMessageListener(listener: OnMqttMessageListener) {
        // Duplicates are ignored, so one listener is not called twice for the same message.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener)
        }
    }

    internal suspend fun init(application: Application) {
        // Returns early when already attached, so repeated init calls don't add extra references.
        if (this.regionClient != null) return
        val result: String? = if (deviceInfo == null) {
            mainAddressCache.request(mapOf<String, Any>())
        } else {
            // The address is looked up by iotId; a null result leaves the client unattached with
            // its requests still queued.
            regionAddressCache.request(mapOf("iotId" to deviceInfo.iotId))
        }
        if (result == null) {
            IoTLogger.e("IoTMqttClient", "get mqtt address error $deviceInfo")
            return
        }
        IoTLogger.d("IoTMqttClient", "mqtt address $result")

        attachRegionClient(application, result)
    }

    fun isConnected(): Boolean {
        // False while no region client is attached.
        return regionClient?.isConnected() == true
    }

    fun removeOnMessageListener(listener: OnMqttMessageListener) {
        messageListeners.remove(listener)
    }

    fun subscribe(
        listener: OnResultListener<Unit>,
    ) {
        // The public form always uses the device name as the raw topic, which the private overload
        // formats per device.
        subscribe(MqttSubscribeReq(deviceInfo.deviceName, 0), listener)
    }

    fun unsubscribe(
        listener: OnResultListener<Unit>,
    ) {
        unsubscribe(deviceInfo.deviceName, listener)
    }
}

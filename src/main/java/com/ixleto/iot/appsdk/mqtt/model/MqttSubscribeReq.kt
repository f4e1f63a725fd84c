/*
 * A topic to subscribe to, with a QoS level defaulting to 0.
 */
package com.ixleto.iot.appsdk.mqtt.model

data class MqttSubscribeReq(
    val topic: String,
    val qos: Int = 0,
)

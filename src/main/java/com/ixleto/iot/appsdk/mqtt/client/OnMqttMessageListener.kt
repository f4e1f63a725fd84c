/*
 * Receives each MQTT message's topic and its payload, already decoded to text.
 */
package com.ixleto.iot.appsdk.mqtt.client

interface OnMqttMessageListener {
    fun onMessageArrived(topic: String, message: String)
}

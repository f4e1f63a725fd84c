/*
 * Provides the process-wide entry point for device MQTT clients. getInstance lazily creates a
 * single manager and keeps the first Application it receives. getMqttClient checks that the Paho
 * MQTT library is present, returns the per-device client and starts its asynchronous init.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * IoT Mqtt Client Manager
 */
class IoTMqttClientMgr(
    private val application: Application
) {
    companion object {
        private var instance: IoTMqttClientMgr? = null

        @JvmStatic
        fun getInstance(
            application: Application
        ): IoTMqttClientMgr {
            if (instance != null) {
                return instance as IoTMqttClientMgr
            }
            synchronized(this) {
                if (instance != null) {
                    return instance as IoTMqttClientMgr
                }
                return IoTMqttClientMgr(application).also { instance = it }
            }
        }
    }

    fun getMqttClient(
        deviceInfo: SampleDeviceInfo
    ): IoTMqttClient? {
        try {
            // Looked up reflectively so a missing Paho dependency yields null here.
            Class.forName("org.eclipse.paho.client.mqttv3.IMqttAsyncClient")
        } catch (ex: Exception) {
            IoTLogger.e("IoTMqttClientMgr", "not found IMqttAsyncClient Error", ex)
            return null
        }
        val mqttClient = IoTMqttClient.getInstance(deviceInfo)
        // Init runs in the background, so the returned client may not be attached yet; requests
        // made meanwhile are queued.
        GlobalScope.launch {
            mqttClient.init(application)
        }
        return mqttClient
    }
}

package com.talmerex.robrtc.constant

/**
 * The app's one place for host addresses. Each value is read from the Java system property
 * "robrtc.<name>" and falls back to the address the code names.
 */
object HostSettings {
    /** Base URL of the robot API behind Retrofit (RetrofitClient). */
    val apiBaseUrl: String get() = System.getProperty("robrtc.apiBaseUrl", "https://robot-api.example/")

    /**
     * Data-centre host[:port] handed to the IoT SDK. Empty leaves the SDK's own default, as an
     * empty IoTCfgCenter.dataCenterDomain does.
     */
    val dataCenterDomain: String = System.getProperty("robrtc.dataCenterDomain", "")

    /** Scheme of the data-centre address: "HTTPS" or "HTTP" (the SDK's Scheme names). */
    val dataCenterScheme: String = System.getProperty("robrtc.dataCenterScheme", "HTTPS")

    /** MQTT broker that MainMqttServerAddressCache hands out (tcp://host:port). */
    val mqttBroker: String = System.getProperty("robrtc.mqttBroker", "tcp://broker.emqx.io:1883")

    /**
     * Robot address LanRobotActivity fills in for its target-IP search; empty leaves the broadcast
     * search, which skips loopback ("127.0.0.1" finds a robot on this machine).
     */
    val lanSearchIp: String = System.getProperty("robrtc.lanSearchIp", "")

    /** Robot address that the live screen's UDP motion frames (CommandHead) are sent to over the data channel. */
    val robotHost: String = System.getProperty("robrtc.robotHost", "192.168.1.103")
}

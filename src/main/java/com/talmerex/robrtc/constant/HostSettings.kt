package com.talmerex.robrtc.constant

/**
 * The app's one place for host addresses. Each value is read from the Java system property
 * "robrtc.<name>" and falls back to the address the code names.
 */
object HostSettings {
    /** Base URL of the robot API behind Retrofit (RetrofitClient). */
    val apiBaseUrl: String = System.getProperty("robrtc.apiBaseUrl", "https://robot-api.example/")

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
     * Robot address of the LAN searches (LanRobotActivity fills it in, MainViewModel's merge uses
     * it); empty leaves the broadcast search, which skips loopback ("127.0.0.1" finds a robot on
     * this machine).
     */
    val lanSearchIp: String = System.getProperty("robrtc.lanSearchIp", "")

    /** Robot address that the live screen's UDP motion frames (CommandHead) are sent to over the data channel. */
    val robotHost: String = System.getProperty("robrtc.robotHost", "192.168.1.103")

    /** The M20 robot (M20Activity): its RTSP video (port 8554) and its UDP control port 30000. */
    val m20Ip: String = System.getProperty("robrtc.m20Ip", "10.21.31.103")

    /** Robot address TTSActivity fills into its IP field (TTS on port 59201); empty leaves it to be typed. */
    val ttsIp: String = System.getProperty("robrtc.ttsIp", "")

    /** TCP server SocketPlayActivity's client link asks the robot to connect to (port 30000). */
    val socketTestIp: String = System.getProperty("robrtc.socketTestIp", "192.168.1.106")
}

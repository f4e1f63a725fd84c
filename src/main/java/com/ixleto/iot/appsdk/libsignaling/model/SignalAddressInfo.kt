/*
 * One signaling server address; assignment responses carry lists of these.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignalAddressInfo(
    var protocol: String? = null,
    var ip: String? = null,
    var port: Int = 0,
) : java.io.Serializable

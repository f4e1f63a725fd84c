/*
 * The assigned region with its signaling addresses; either may be null.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignalingAddressResp(
    var region: String? = null,
    var addresses: List<SignalAddressInfo>? = null,
)

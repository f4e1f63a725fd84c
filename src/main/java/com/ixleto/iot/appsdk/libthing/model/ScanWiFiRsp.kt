/*
 * Holds a WiFi scan response as a nullable list of scanned entries.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ScanWiFiRsp(
    val WiFiList: List<ScanWiFiItem>?
)

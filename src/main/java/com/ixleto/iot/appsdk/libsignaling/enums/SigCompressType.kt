/*
 * Signaling payload compression kinds with their type strings, zip_base64 alone.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class SigCompressType(val type: String) {
    ZIP_BASE64("zip_base64"),
}

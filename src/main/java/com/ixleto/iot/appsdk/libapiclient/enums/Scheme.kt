/*
 * The two URL schemes a request can use.
 */
package com.ixleto.iot.appsdk.libapiclient.enums

enum class Scheme {
    HTTP,
    HTTPS,
}

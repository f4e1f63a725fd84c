package com.ixleto.iot.appsdk.libapiclient.enums

/**
 * IOT_AUTH 请求携带用户 token；NONE 不携带
 */
enum class APIAuthType {
    IOT_AUTH,
    NONE,
}

/*
 * Thumbnail map, string keys to string values, null when absent.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class ProductThumbsRsp {
    var thumbs: Map<String, String>? = null
}

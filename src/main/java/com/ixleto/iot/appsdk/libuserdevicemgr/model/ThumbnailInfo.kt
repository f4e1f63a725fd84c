/*
 * Thumbnail record with only an iotId; DeviceThumbnailMgr keeps it behind a SoftReference.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class ThumbnailInfo {
    var iotId: String? = null
}

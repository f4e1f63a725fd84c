package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.ThumbnailInfo
import java.lang.ref.SoftReference

/**
 * 设备直播缩略图: the latest thumbnail of each device, and the one before it
 */
object DeviceThumbnailMgr {
    internal val mDeviceThumbnailMap = HashMap<String, SoftReference<ThumbnailInfo>>()
    internal val mDeviceThumbnailBackupMap = HashMap<String, SoftReference<ThumbnailInfo>?>()
}

/*
 * Requests for the main screen: rename a device to new text, remove a device, load the device list
 * with a refresh flag, or load user info.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

sealed class MainIntent : MVIIntent {
    class RenameDevice(val item: DeviceInfo, val content: String) : MainIntent()
    data class RemoveDevice(val item: DeviceInfo) : MainIntent()
    data class GetDeviceList(val isRefresh:Boolean) : MainIntent()
    object GetUserInfo : MainIntent()
}

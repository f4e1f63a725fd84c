/*
 * One-off main-screen events: error and success toasts with a message, device-list load results
 * marked by whether they came from a refresh, and a removal signal with no data.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class MainEffect : MVIEffect {
    /**
     * 显示Toast
     */
    data class ShowErrorToast(val msg: String) : MainEffect() {
    }

    data class ShowSuccessToast(val msg: String) : MainEffect() {
    }

    /**
     * 设备列表获取成功
     */
    data class OnDeviceSuccess(val isRefresh: Boolean) : MainEffect()

    /**
     * 设备列表获取失败
     */
    data class OnDeviceFail(val isRefresh: Boolean) : MainEffect()

    /**
     * 删除设备
     */
    object RemoveDevice : MainEffect()
}

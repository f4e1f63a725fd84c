/*
 * One-shot events for the stream-address screen: whether the list loaded, plus failure and success
 * toasts that carry their message text.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class DeviceStreamManageEffect : MVIEffect{

    /**
     * 加载地址列表失败
     */
    object LoadStreamListFailed : DeviceStreamManageEffect()
    /**
     * 加载地址列表成功
     */
    object LoadStreamListSuccess : DeviceStreamManageEffect()

    class ToastFail(val msg: String) : DeviceStreamManageEffect()
    class ToastSuccess(val msg: String) : DeviceStreamManageEffect()
}

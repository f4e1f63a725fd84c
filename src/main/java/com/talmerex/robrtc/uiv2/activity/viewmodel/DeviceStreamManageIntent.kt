/*
 * User actions on the stream-address list: load it, add an address, delete one, or edit one.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

/**
 * ChangeStream carries both the address being replaced and its new value; DeleteStream names its
 * target by path.
 */
sealed class DeviceStreamManageIntent : MVIIntent{
    /**
     * 加载地址列表
     */
    object LoadData : DeviceStreamManageIntent()

    /**
     * 添加地址
     */
    class AddStream(val url: String) : DeviceStreamManageIntent()

    /**
     * 删除指定地址
     */
    class DeleteStream(val path: String) : DeviceStreamManageIntent()

    /**
     * 编辑地址
     */
    class ChangeStream(
        val originUrl: String,
        val url: String
    ) : DeviceStreamManageIntent()
}

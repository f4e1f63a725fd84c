/*
 * Serializable record of a device's named share; only status can change after it is created.
 */
package com.talmerex.robrtc.bean

import java.io.Serializable

data class ShareDetailItem(
    val deviceName: String = "",
    val shareName: String = "",
    val value: String?,
    val desc: String,
    val ids: ArrayList<Long>?,
    var status:Int = 0
) : Serializable

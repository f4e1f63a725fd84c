package com.talmerex.robrtc.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatUtils {

    /** Local date and time of [millis], as "yyyy-MM-dd HH:mm:ss" (the Time field of robot messages). */
    @JvmStatic
    fun millisToDateTime(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
}

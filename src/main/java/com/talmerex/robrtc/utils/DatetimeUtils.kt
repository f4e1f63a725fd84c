package com.talmerex.robrtc.utils

import java.util.Locale

object DatetimeUtils {

    /** A time span in ms as "HH:mm:ss" (a countdown); hours are not wrapped at 24. */
    @JvmStatic
    fun formatEventTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}

package com.talmerex.robrtc.utils

import java.util.Locale

object DatetimeUtils {

    /**
     * A span of milliseconds as minutes and seconds, "mm:ss" (e.g. 125000 gives "02:05").
     */
    @JvmStatic
    fun formatEventTime(millis: Long): String =
        String.format(Locale.ROOT, "%02d:%02d", millis / 60000, millis / 1000 % 60)
}

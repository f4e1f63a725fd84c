/*
 * Reads the device time zone and pulls region IDs out of free text.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import java.util.TimeZone

object TimeZoneUtils {

    /**
     * 时区设置：strTimeZoneID 如 "Asia/Shanghai"，strTimeZone 为当前 UTC 偏移如 "+08:00"
     */
    data class TimeZoneSetting(val strTimeZoneID: String, val strTimeZone: String)

    /**
     * Matches two or three slash-separated segments, such as "Asia/Shanghai" or
     * "America/Argentina/Buenos_Aires".
     */
    private val CONTINENT_PLACE = Regex("[A-Za-z]+/[A-Za-z_\\-]+(/[A-Za-z_\\-]+)?")

    @JvmStatic
    fun getTimeZoneSetting(): TimeZoneSetting {
        val timeZone = TimeZone.getDefault()
        /**
         * The offset is taken at the current instant, so it includes daylight saving time when it
         * is in effect.
         */
        val offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60_000
        val sign = if (offsetMinutes < 0) "-" else "+"
        val abs = Math.abs(offsetMinutes)
        /**
         * For example, an offset of +5:30 gives 330 minutes, which becomes "+05:30", and -210
         * minutes becomes "-03:30".
         */
        return TimeZoneSetting(timeZone.id, "%s%02d:%02d".format(sign, abs / 60, abs % 60))
    }

    /**
     * 从设备上报的时区串中取出 "洲/地点" 形式的时区 ID，例如 "GMT+08:00 Asia/Shanghai" 得到
     * "Asia/Shanghai"；没有时返回空串
     */
    @JvmStatic
    fun splitTimezoneContinentPlace(context: Context, timeZone: String): String {
        // Takes the first match only. Text with no match gives an empty string.
        return CONTINENT_PLACE.find(timeZone)?.value ?: ""
    }
}

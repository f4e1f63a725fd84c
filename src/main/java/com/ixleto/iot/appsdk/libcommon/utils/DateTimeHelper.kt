/*
 * Formats timestamps and finds day boundaries against one configurable zone held in object-level
 * state. The zone, its name and nine shared formatters are set at load from the default calendar
 * and changed only by the setTimeZone overloads, which the formatting, offset and day-mark methods
 * then read. The pattern-based format methods and isToday build fresh objects in the JVM default
 * zone instead.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Utility class, which provides date and time helper methods.
 */
object DateTimeHelper {

    /**
     * Shared instances; formatDate, formatDateShort and formatTimeShort hand them out directly, so
     * a caller's changes carry into this helper.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy")

    private val shortDateFormat = SimpleDateFormat("dd/MM")

    /**
     * Declared var because the is24 setTimeZone overloads swap these for 12- or 24-hour patterns;
     * dateFormat, shortDateFormat and zoneFormat keep their patterns.
     */
    private var shortTimeFormat = SimpleDateFormat("HH:mm")

    private var timeFormat = SimpleDateFormat("HH:mm:ss")

    private var timeZoneTimeFormat = SimpleDateFormat("HH:mm:ss z")

    private var hourFormat = SimpleDateFormat("HH:00")

    private var hourZoneFormat = SimpleDateFormat("HH:00 z")

    private val zoneFormat = SimpleDateFormat("z")

    private var fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")

    /**
     * Zone read by formatOffset, getTimeZoneGMT and the day marks.
     */
    private var timeZone: TimeZone = Calendar.getInstance().timeZone

    /**
     * Suffix appended by formatHHT and formatTimeT: the zone's display name or the name given to
     * setTimeZone.
     */
    private var timeZoneName: String = Calendar.getInstance().timeZone.displayName

    fun formatHH(context: Context?, time: Long): String {
        return hourFormat.format(Date(time))
    }

    fun formatHHT(context: Context?, time: Long): String {
        return hourFormat.format(Date(time)) + " " + timeZoneName
    }

    /**
     * Adds minutes only when they are exactly 30: +19800000 ms gives "GMT+5:30", a +5:45 zone
     * gives "GMT+5", and -10800000 ms gives "GMT-3".
     */
    fun formatOffset(): String {
        val timeMillis = Calendar.getInstance().timeInMillis
        val offset = timeZone.getOffset(timeMillis)
        // Holds the absolute offset in milliseconds first, then is reused for the leftover
        // minutes.
        var offsetMinute: Int = Math.abs(offset)
        val sb = StringBuilder("GMT")
        sb.append(if (offset < 0) '-' else '+')
        sb.append(offsetMinute / 3600000)
        offsetMinute = offsetMinute / 60000 % 60
        if (offsetMinute == 30) {
            sb.append(':')
            sb.append(offsetMinute)
        }
        return sb.toString()
    }

    fun formatShortTime(context: Context?, time: Long): String {
        return shortTimeFormat.format(Date(time))
    }

    fun formatTime(context: Context?, time: Long): String {
        return timeFormat.format(Date(time))
    }

    fun formatTimeT(context: Context?, time: Long): String {
        return timeFormat.format(Date(time)) + " " + timeZoneName
    }

    /**
     * Always writes hours and minutes: the offset becomes fractional hours, floored for the hour,
     * with the fraction times 60 as minutes, "00" when zero; +8 h gives "GMT+8:00", -3.5 h gives
     * "GMT-3:30".
     */
    fun getTimeZoneGMT(): String {
        val sb = StringBuilder("GMT")
        val timeMillis = Calendar.getInstance().timeInMillis
        var offset: Double
        var offsetHour: Int
        var offsetMinute: Int
        if (timeZone.getOffset(timeMillis) >= 0) {
            // offset in hours
            offset = timeZone.getOffset(timeMillis).toDouble() / 3600000
            offsetHour = Math.floor(offset).toInt()
            offsetMinute = ((offset - offsetHour) * 60).toInt()
            sb.append("+").append(offsetHour)
                .append(":").append(if (offsetMinute != 0) offsetMinute else "00")
        } else {
            // The sign is stripped first so floor works on a positive value; flooring -3.5 would
            // give -4.
            offset = Math.abs(timeZone.getOffset(timeMillis)).toDouble() / 3600000
            offsetHour = Math.floor(offset).toInt()
            offsetMinute = ((offset - offsetHour) * 60).toInt()
            sb.append("-").append(offsetHour)
                .append(":").append(if (offsetMinute != 0) offsetMinute else "00")
        }
        return sb.toString()
    }

    fun is24HourFormat(context: Context?): Boolean {
        return android.text.format.DateFormat.is24HourFormat(context)
    }

    @JvmStatic
    fun format(pattern: String, timestamp: Long): String {
        return format(pattern, Date(timestamp))
    }

    /**
     * A new formatter is built per call, so the result uses the JVM default zone, not the one set
     * through setTimeZone.
     */
    @JvmStatic
    fun format(pattern: String, date: Date = Date()): String {
        return SimpleDateFormat(pattern).format(date)
    }

    @JvmStatic
    fun formatDate(): DateFormat {
        return dateFormat
    }

    @JvmStatic
    fun formatDateShort(): DateFormat {
        return shortDateFormat
    }

    /**
     * Returns whichever instance is current; a later is24 setTimeZone call replaces it, leaving
     * earlier references with the old pattern and zone.
     */
    @JvmStatic
    fun formatTimeShort(): DateFormat {
        return shortTimeFormat
    }

    /**
     * Moves the timestamp to 23:59:59.999 of its day in the helper's zone, so getDayStartMark to
     * this value covers the whole day inclusively.
     */
    @JvmStatic
    fun getDayEndMark(time: Long): Long {
        val calendar: Calendar = GregorianCalendar(timeZone)
        calendar.time = Date(time)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    @JvmStatic
    fun getDayStartMark(time: Long): Long {
        val calendar: Calendar = GregorianCalendar(timeZone)
        calendar.time = Date(time)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Compares against now in the JVM default zone, not the helper's zone, so near midnight the
     * answer can differ from the day marks.
     */
    @JvmStatic
    fun isToday(timeInMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return isToday(calendar)
    }

    fun isToday(calendar: Calendar): Boolean {
        val today = Calendar.getInstance()
        return ((calendar[Calendar.YEAR] == today[Calendar.YEAR]
                && calendar[Calendar.MONTH] == today[Calendar.MONTH]
                && calendar[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]))
    }

    /**
     * month follows Calendar's zero-based numbering, so 0 is January; the time of day is then
     * cleared to midnight.
     */
    @JvmStatic
    fun resetCalendar(calendar: Calendar, year: Int, month: Int, day: Int) {
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        zeroCalendarHMS(calendar)
    }

    /**
     * Applies the zone to every shared formatter and takes its display name as the suffix;
     * patterns stay unchanged.
     */
    @JvmStatic
    fun setTimeZone(zone: TimeZone) {
        timeZone = zone
        timeZoneName = zone.displayName
        dateFormat.timeZone = zone
        shortDateFormat.timeZone = zone
        shortTimeFormat.timeZone = zone
        timeFormat.timeZone = zone
        timeZoneTimeFormat.timeZone = zone
        hourFormat.timeZone = zone
        hourZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        fileNameFormat.timeZone = zone
    }

    /**
     * Like the one-argument overload, but the caller's name becomes the suffix.
     */
    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String) {
        timeZone = zone
        timeZoneName = name
        dateFormat.timeZone = zone
        shortDateFormat.timeZone = zone
        shortTimeFormat.timeZone = zone
        timeFormat.timeZone = zone
        timeZoneTimeFormat.timeZone = zone
        hourFormat.timeZone = zone
        hourZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        fileNameFormat.timeZone = zone
    }

    /**
     * Rebuilds six time formatters first, then delegates; the order matters because a new
     * SimpleDateFormat starts in the default zone and only the delegate applies the chosen one.
     */
    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String, is24: Boolean) {
        if (is24) {
            shortTimeFormat = SimpleDateFormat("HH:mm")
            timeFormat = SimpleDateFormat("HH:mm:ss")
            timeZoneTimeFormat = SimpleDateFormat("HH:mm:ss z")
            hourFormat = SimpleDateFormat("HH:00")
            hourZoneFormat = SimpleDateFormat("HH:00 z")
            fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
        } else {
            shortTimeFormat = SimpleDateFormat("hh:mm a")
            timeFormat = SimpleDateFormat("hh:mm:ss a")
            timeZoneTimeFormat = SimpleDateFormat("hh:mm:ss a z")
            hourFormat = SimpleDateFormat("hh:00 a")
            hourZoneFormat = SimpleDateFormat("hh:00 a z")
            fileNameFormat = SimpleDateFormat("HHmma_MM-dd-yyyy")
        }
        setTimeZone(zone, name)
    }

    /**
     * Same rebuild, then the zone's display name becomes the suffix.
     */
    @JvmStatic
    fun setTimeZone(zone: TimeZone, is24: Boolean) {
        if (is24) {
            shortTimeFormat = SimpleDateFormat("HH:mm")
            timeFormat = SimpleDateFormat("HH:mm:ss")
            timeZoneTimeFormat = SimpleDateFormat("HH:mm:ss z")
            hourFormat = SimpleDateFormat("HH:00")
            hourZoneFormat = SimpleDateFormat("HH:00 z")
            fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
        } else {
            shortTimeFormat = SimpleDateFormat("hh:mm a")
            timeFormat = SimpleDateFormat("hh:mm:ss a")
            timeZoneTimeFormat = SimpleDateFormat("hh:mm:ss a z")
            hourFormat = SimpleDateFormat("hh:00 a")
            hourZoneFormat = SimpleDateFormat("hh:00 a z")
            fileNameFormat = SimpleDateFormat("HHmma_MM-dd-yyyy")
        }
        setTimeZone(zone)
    }

    /**
     * Clears hour, minute, second and millisecond, leaving the date fields untouched.
     */
    @JvmStatic
    fun zeroCalendarHMS(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }
}

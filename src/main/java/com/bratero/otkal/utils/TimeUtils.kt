// TimeUtils: the time helper.
package com.bratero.otkal.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    enum class TimeUnit(val millis: Long) {
        MSEC(1L), SEC(1000L)
    }

    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun milliseconds2String(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null or unparsable text gives -1.
     */
    fun string2Milliseconds(time: String?): Long {
        if (time.isNullOrBlank()) return -1
        return try {
            SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time)?.time ?: -1
        } catch (e: ParseException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Time from date to now, in unit (truncated).
     */
    fun getIntervalByNow(date: Date, unit: TimeUnit): Long {
        return (System.currentTimeMillis() - date.time) / unit.millis
    }

    /**
     * Formats a duration (not a point in time) with pattern, e.g. "mm:ss".
     */
    fun formatTime(millis: Long, pattern: String): String {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(millis))
    }

    /**
     * A countdown as mm:ss, counting whole minutes past 60.
     */
    fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}

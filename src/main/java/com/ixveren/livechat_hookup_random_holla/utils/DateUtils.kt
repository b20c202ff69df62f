/*
 * Formats times for display: durations as minutes and seconds, and epoch seconds as a local date
 * and time.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** A duration in milliseconds as "mm:ss". */
    fun timeParse(duration: Long): String {
        // Adding 500 rounds to the nearest second: 61499 ms gives 01:01, while 61500 ms gives
        // 01:02. Minutes grow past two digits, so 6000000 ms gives 100:00.
        val seconds = (duration + 500) / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** A time in seconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    fun stampToDate(seconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(seconds * 1000))
}

/*
 * Turns a past epoch-millisecond timestamp into a relative "N units ago" string, taking the unit
 * words from string resources. diffDate measures the gap to the current time and tests it against
 * fixed millisecond units, largest first. It returns at the first unit the gap exceeds, using the
 * whole-number quotient.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.util.Log
import com.ixveren.livechat_hookup_random_holla.R
import java.text.SimpleDateFormat
import java.util.Date

class DateDuritonUtil() {

    /**
     * Unit lengths in milliseconds. A month is 31 × 86,400,000 and a year is 372 × 86,400,000, so
     * neither matches calendar lengths.
     */
    companion object {
        /**
         * 年（按 12 个 31 天的月计）
         */
        private const val year = 32140800000L

        /**
         * 月（按 31 天计）
         */
        private const val month = 2678400000L

        /**
         * 天
         */
        private const val day = 86400000L

        /**
         * 小时
         */
        private const val hour = 3600000L

        /**
         * 分钟
         */
        private const val minute = 60000L
    }


    fun diffDate(time: Long,context: Context):String {
        // The formatted date is only logged and plays no part in the calculation.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(time)
        val res = sdf.format(date)
        LogUtil.i("////res:$res")
        val now = Date()
        // 计算时间差（毫秒）
        val diff: Long = now.time - date.time
        // 年 86400*372*1000
        if (diff > year) {
            // Example: a 40-day gap is 3,456,000,000 ms. That is below the year unit but above the
            // month unit (2,678,400,000), so the result is "1" plus the month_ago text.
            diff.div(year).also { count ->
                Log.i("DateUtil", "testDate: " + count + "年前")
                return "$count ${context.getString(R.string.year_ago)}"
            }
        }
        //31天+
        if (diff > month) {
            // The comparisons are strict, so a gap of exactly 31 days falls through and reads as
            // 31 days ago.
            diff.div(month).also { count ->
                Log.i("DateUtil", "testDate: " + count + "个月前")
                return "$count ${context.getString(R.string.month_ago)}"
            }
        }
        //86400秒+
        if (diff > day) {
            diff.div(day).also { count ->
                Log.i("DateUtil", "testDate: " + count + "天前")
                return "$count ${context.getString(R.string.day_ago)}"
            }
        }
        //3600秒+
        if (diff > hour) {
            diff.div(hour).also { count ->
                Log.i("DateUtil", "testDate: " + count + "个小时前")
                return "$count ${context.getString(R.string.hours_ago)}"
            }
        }
        //60秒+
        if (diff > minute) {
            diff.div(minute).also { count ->
                Log.i("DateUtil", "testDate: " + count + "分钟前")
                return "$count ${context.getString(R.string.min_ago)}"
            }
        }
        // Reached for gaps of one minute or less, including future timestamps, where the
        // difference is negative.
        return context.getString(R.string.just)
    }

}

/*
 * Converts dp to pixels using the screen density, rounding half up.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context

object DensityUtil {
    /**
     * For example, 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
     */
    fun dip2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}

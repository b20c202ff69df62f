/*
 * Converts dp to whole pixels by density, adding 0.5 so the cast rounds; for example, 10dp at
 * density 2.75 gives 27.5 + 0.5, which becomes 28.
 */
package com.ixveren.livechat_hookup_random_holla.compat

import android.content.Context

object DimensionCompat {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

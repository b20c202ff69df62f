/*
 * Top-level helpers that show a short or long Toast and do nothing when the context is null; the
 * resource-id overload resolves its text through that same context.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.widget.Toast

/**
 * 展示短时间的吐司。
 */
fun toastShort(context: Context?, message: String?) {
    if (context != null)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * 展示短时间的吐司。
 */
fun toastShort(context: Context?, resId: Int) {
    if (context != null)
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
}

/**
 * 展示长时间的吐司。
 */
fun toastLong(context: Context?, message: String?) {
    if (context != null)
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

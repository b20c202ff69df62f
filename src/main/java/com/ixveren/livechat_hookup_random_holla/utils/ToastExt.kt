package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context

/**
 * The receiver form of toastShort(context, message): `context.toastShort(msg)`, or `toastShort(msg)`
 * inside an activity.
 */
fun Context?.toastShort(message: String?) = toastShort(this, message)

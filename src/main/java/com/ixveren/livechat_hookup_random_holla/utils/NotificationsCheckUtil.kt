/*
 * Asks NotificationManagerCompat whether notifications for this app are switched on at the
 * app-wide level.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationsCheckUtil {
    /** Whether the user lets this app show notifications. */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/*
 * Turns each RefreshUI event into a RefreshUiRunnable posted to the activity's UI thread, where
 * the list and views are changed.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import io.reactivex.functions.Consumer

class RefreshUiConsumer(val activity: ChatActivity) : Consumer<RxEvents.RefreshUI> {
    override fun accept(refreshUI: RxEvents.RefreshUI) {
        activity.runOnUiThread(RefreshUiRunnable(this))
    }
}

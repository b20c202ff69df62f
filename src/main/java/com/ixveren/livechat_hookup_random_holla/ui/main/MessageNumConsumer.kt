/*
 * Refreshes the activity's message count when an UpdateMessageNum event arrives. It logs the
 * event, then runs showMessageNumber through runOnUiThread, because Android views may only be
 * touched from the UI thread.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

class MessageNumConsumer (private val mainActivity: MainActivity) : io.reactivex.functions.Consumer<RxEvents.UpdateMessageNum> {

        override fun accept(num: RxEvents.UpdateMessageNum) {
            LogUtil.d("Message received  from ")
            mainActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    mainActivity.showMessageNumber()
                }
            })
        }
    }

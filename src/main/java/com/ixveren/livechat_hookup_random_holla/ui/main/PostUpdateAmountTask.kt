/*
 * A single shared Runnable that posts a new UpdateAmount event on the RxBus each time it runs.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents

object PostUpdateAmountTask : Runnable {
        override fun run() {
            RxBus.post(RxEvents.UpdateAmount())
        }
    }

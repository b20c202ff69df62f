/*
 * Handles each UpdateAmount event, such as the one PostUpdateAmountTask posts, by asking the
 * activity's view model to reload user data on the UI thread.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents

class UpdateAmountConsumer (private val mainActivity: MainActivity) : io.reactivex.functions.Consumer<RxEvents.UpdateAmount> {

        override fun accept(amount: RxEvents.UpdateAmount) {
            mainActivity.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        mainActivity.viewModel.loadUserData()
                    }
                }
            )
        }
    }

/*
 * On a LoginSuccess event, switches to the UI thread, starts the activity's web socket client
 * service and then binds to it, in that order.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents

class LoginSuccessConsumer (private val mainActivity: MainActivity) : io.reactivex.functions.Consumer<RxEvents.LoginSuccess> {

        override fun accept(success: RxEvents.LoginSuccess) {
            mainActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    mainActivity.startJWebSClientService()
                    mainActivity.bindService()

                }
            })
        }
    }

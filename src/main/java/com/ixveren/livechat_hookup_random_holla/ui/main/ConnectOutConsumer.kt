/*
 * Handles a ConnectOut event by logging the disconnect and then calling onDestroy on the
 * activity's web socket client service, on the UI thread.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

class ConnectOutConsumer (private val mainActivity: MainActivity) : io.reactivex.functions.Consumer<RxEvents.ConnectOut> {

        override fun accept(out: RxEvents.ConnectOut) {
            LogUtil.d("断开连接： ")
            mainActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // The !! throws a NullPointerException if the activity's service field is
                    // still null.
                    mainActivity.webSClientService!!.onDestroy()
                }
            })
        }
    }

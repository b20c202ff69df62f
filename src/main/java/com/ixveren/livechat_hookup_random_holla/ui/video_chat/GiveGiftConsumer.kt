/*
 * Shows a gift banner on the video-chat screen for each GiveGift event. The work runs on the UI
 * thread, so events may arrive on any thread. While the activity is hunting, the banner is forced
 * hidden. Otherwise it is shown, and a 4-second timer, handed to the activity's subscribeEvent,
 * hides it again.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.View
import android.widget.RelativeLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GiveGiftConsumer(val activity: VideoChatActivity) : Consumer<RxEvents.GiveGift> {
    override fun accept(t: RxEvents.GiveGift?) {
        activity.runOnUiThread {
            // Hunting takes priority, so a gift arriving during hunting also clears a banner that
            // is still showing.
            if (activity.isHunting) {
                activity.findViewById<RelativeLayout>(R.id.gift_view).visibility = View.GONE
            } else {
                activity.findViewById<RelativeLayout>(R.id.gift_view).visibility = View.VISIBLE
                // Hide the gift view again after 4 seconds
                activity.subscribeEvent(
                    Observable.timer(4, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Long> {
                            override fun accept(t: Long?) {
                                activity.findViewById<RelativeLayout>(R.id.gift_view).visibility =
                                    View.GONE
                            }
                        })
                )
            }
        }
    }
}

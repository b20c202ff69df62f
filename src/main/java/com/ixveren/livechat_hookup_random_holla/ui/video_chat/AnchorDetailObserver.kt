/*
 * Shows a video-chat anchor's details on the screen when a detail response arrives. On a success
 * code, the response is stored on the activity. The follow button and a delayed follow prompt are
 * then set from the follow state. Finally, either the gift button or the text send button is
 * shown, based on the anchor's role. Any other code leaves the views as they were and shows the
 * server message as a short toast.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.opensource.svgaplayer.SVGAImageView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.enums.UserRole
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AnchorDetailObserver(val activity: VideoChatActivity) :
    Observer<AnchorDetailResponse> {
    override fun onChanged(t: AnchorDetailResponse?) {
        // A null emission throws a NullPointerException here, so the LiveData feeding this
        // observer must never hold null.
        t!!.let {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // The response is stored before the null check on data, so a success with no data
                // still replaces the previous anchorData.
                activity.anchorData = it
                it.data?.let { data ->
                    if (data.isIs_following) {
                        activity.findViewById<LinearLayoutCompat>(R.id.follow_btn).visibility =
                            View.GONE
                    } else {
                        // The prompt timer is scheduled only when the activity's own isFollow flag
                        // is false. The follow button below is shown either way.
                        if (!activity.isFollow) {
                            // Show the follow prompt after 90 seconds
                            activity.subscribeEvent(Observable.timer(90, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                    activity.findViewById<RelativeLayout>(R.id.follow_view).visibility =
                                        View.VISIBLE
                                })
                        }
                        activity.findViewById<LinearLayoutCompat>(R.id.follow_btn).visibility =
                            View.VISIBLE
                    }
                    // Only an exact match with the USER role hides the gift button. Any other role
                    // value, including an unexpected one, gets the gift button.
                    if (data.role == UserRole.USER.role) {
                        activity.findViewById<SVGAImageView>(R.id.send_gift_btn).visibility =
                            View.GONE
                        activity.findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                    } else {
                        activity.findViewById<SVGAImageView>(R.id.send_gift_btn).visibility =
                            View.VISIBLE
                        activity.findViewById<TextView>(R.id.send_btn).visibility = View.GONE
                    }
                }
            } else {
                // On failure, anchorData keeps its previous value and no view is changed.
                toastShort(activity, it.message)
            }
        }
    }
}

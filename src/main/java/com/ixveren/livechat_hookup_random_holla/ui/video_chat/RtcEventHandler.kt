/*
 * Receives Agora RTC engine callbacks for one VideoChatActivity and forwards each one to the
 * activity through runOnUiThread, because each one touches views or activity state. Joining the
 * channel starts the call-duration chronometer. The first decoded remote frame makes the activity
 * set up the remote video view for that uid. A remote user going offline hands that uid to the
 * activity's leave handling.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.os.SystemClock
import android.widget.Chronometer
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import io.agora.rtc.IRtcEngineEventHandler

class RtcEventHandler(private val activity: VideoChatActivity) : IRtcEngineEventHandler() {

    /**
     * 当前用户加入频道的回调
     */
    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        // Callback work is queued onto the main thread, so it runs after this method returns and
        // not inside the engine callback.
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {

                    //开始显示通话时长
                    activity.findViewById<Chronometer>(R.id.chronometer).base  = SystemClock.elapsedRealtime()
                    activity.findViewById<Chronometer>(R.id.chronometer).format = "%s"
                    activity.findViewById<Chronometer>(R.id.chronometer).start()

                    // The engine's uid is a signed Int, so it is masked to 32 bits to log it as
                    // unsigned. For example, a uid of -1 is logged as 4294967295.
                    LogUtil.d("Join channel success, uid: " + (uid.toLong() and 0xFFFFFFFFL))

                }
            }
        )

    }

    /**
     * 远端用户视频显示回调
     */
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        // The remote view is created only once the first frame has been decoded, so the uid passed
        // on is known to be sending video.
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {
                    activity.setupRemoteVideo(uid)
                }
            }
        )


    }

    /**
     *远端用户离开当前频道回调
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        // The activity decides what leaving means for the call; this handler only logs the event
        // and passes the uid on.
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {
                    LogUtil.d("onUserOffline, uid: $uid")
                    activity.onRemoteUserLeft(uid)
                }
            }
        )

    }


}

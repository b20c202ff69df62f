/*
 * Reacts to a Boolean permission result delivered as an RxJava Consumer. On true, it ensures the
 * activity's external music files directory exists and starts recordAPI with a new .pcm path and a
 * RecordCallback built from this consumer. On false, it hides the record view and shows a short
 * no-permission toast.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.os.Environment
import android.view.View
import android.widget.RelativeLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import io.reactivex.functions.Consumer
import java.io.File

class RecordPermissionConsumer(private val activity: ChatActivity) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (t) {
            val musicDir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC) as File
            if (!musicDir.exists()) musicDir.mkdirs()

            //External Storage
            val path = File(musicDir, System.currentTimeMillis().toString() + ".pcm").absolutePath

            activity.recordAPI.startRecord(path, RecordCallback(this@RecordPermissionConsumer))

        } else {
            val recordView = activity.findViewById<RelativeLayout>(R.id.record_view)
            recordView.setVisibility(View.GONE)
            toastShort(activity, activity.getString(R.string.no_permission))
        }
    }
}

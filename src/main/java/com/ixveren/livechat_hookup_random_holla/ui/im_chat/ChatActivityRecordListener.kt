/*
 * Handles voice-recorder callbacks by showing the record_view overlay when recording starts and
 * hiding it again on finish, cancel or error. Only a finished recording whose duration is above
 * 2000 is handed to the activity's rtmMesaageControll for upload, along with the activity's
 * rtmClient.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.yu.bundles.voice.record.RecordListener

class ChatActivityRecordListener(private val owner: ChatActivityRecordHandler) : RecordListener {
    override fun onStart() {
        val record = owner.activity.findViewById<RelativeLayout>(R.id.record_view)
        record.visibility = View.VISIBLE
    }

    override fun onFinishRecord(duration: Long, filePath: String) {
        val record = owner.activity.findViewById<RelativeLayout>(R.id.record_view)
        record.visibility = View.GONE
        // A duration of 2000 or less is dropped without upload or notice; for example 1500 is
        // discarded while 2500 goes on to upload.
        if (duration > 2000) {
            // Both the controller and the client must be non-null, otherwise the recording is
            // skipped; the trailing 0 is passed through unchanged.
            if (owner.activity.rtmMesaageControll != null && owner.activity.rtmClient != null) owner.activity.rtmMesaageControll!!.upLoadFile(
                filePath,
                owner.activity.rtmClient!!,
                duration,
                0
            )
        }
    }

    override fun onCancel() {
        val record = owner.activity.findViewById<RelativeLayout>(R.id.record_view)
        record.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        val record = owner.activity.findViewById<RelativeLayout>(R.id.record_view)
        record.visibility = View.GONE
    }

    /**
     * Each amplitude value is only logged; nothing on screen reacts to it.
     */
    override fun onAmplitudeChanged(volume: Int) {
        Log.e("better", "volume: $volume")
    }

    override fun onRecordBytes(audioData: ByteArray, len: Int, audioSeq: Int) {
    }

}

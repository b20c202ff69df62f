/*
 * Plays one video full screen from a URL passed in the launching intent, showing an optional cover
 * and a loading dialog until the player is ready. initView sets up the toolbar, loads the cover
 * with Glide, attaches a hidden MediaController and starts playback. The prepared listener then
 * closes the dialog, hides the cover and turns on looping. On an error the dialog is closed and
 * playback stops, a tap on the video closes the activity, and onPause and onResume pause and
 * restart the same view.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.media.MediaPlayer
import android.view.View
import android.widget.MediaController
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm.DetailsViewModel
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity : ArchActivity<DetailsViewModel>() {
    // The "video_url" extra must be present: the !! throws if it is missing. A missing cover
    // reads as blank.
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.video)
        showLoadingDialog(false)
        // With no intent, setup stops here: the toolbar and loading dialog are shown, but no video
        // is loaded.
        val intent=intent ?: return
        val videoUrl=intent.getStringExtra("video_url")!!
        val cover=intent.getStringExtra("cover").orEmpty()
        if (cover.isNotBlank()){
            Glide.with(this).load(cover).into(videoView_thumbnail)
        }
        LogUtil.i("================>videoUrl:${videoUrl}")
        val mediaController= MediaController(this)
        // The controller is attached but hidden, so no playback controls appear.
        mediaController.visibility=View.GONE
        video_play_view.setMediaController(mediaController)
        video_play_view.setVideoPath(videoUrl)
        video_play_view.requestFocus()
        video_play_view.start()
        video_play_view.setOnCompletionListener(object :MediaPlayer.OnCompletionListener{
            override fun onCompletion(player: MediaPlayer?) {
                // Reloads the same path and starts it again whenever playback reports completion.
                // This works alongside the looping that is turned on in onPrepared.
                video_play_view.setVideoPath(videoUrl)
                video_play_view.start()
            }
        })
        video_play_view.setOnPreparedListener(object :MediaPlayer.OnPreparedListener{
            override fun onPrepared(player: MediaPlayer?) {
                dismissLoadingDialog()
                player?.setLooping(true)
                // The cover stays visible until the player is prepared.
                videoView_thumbnail.visibility=View.GONE
            }
        })
        video_play_view.setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                LogUtil.i("=====================>播放异常")
                dismissLoadingDialog(false)
                video_play_view.stopPlayback()
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener, which would restart the video.
                return true
            }
        })
        video_play_view.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        video_play_view.pause()
    }

    override fun onResume() {
        super.onResume()
        // VideoView.start after a pause continues from the paused position.
        video_play_view.start()
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_play_video
    }
}

/*
 * Plays a muted video from the "videoUrl" argument and shows a head or cover image over it until
 * the player is prepared. The loading dialog is dismissed once the player is prepared or has
 * failed. Playback follows the fragment lifecycle: it pauses in onPause and starts again in
 * onResume. Arguments come from newInstance and are read once in initView.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm.DetailsViewModel
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

class VideoFragment : ArchFragment<DetailsViewModel>() {
    override fun setContentLayout(): Int {
        return R.layout.fragment_video
    }

    override fun initFragment() {

    }

    override fun loadData() {
        
    }

    override fun initView() {
        val videoUrl = arguments?.getString("videoUrl")
        val coverUrl = arguments?.getString("coverUrl")
        val headUrl = arguments?.getString("headUrl")
        // headUrl wins over coverUrl. If both are null or blank, no image is loaded into the
        // thumbnail view.
        if (!headUrl.isNullOrBlank()){
            Glide.with(this).load(headUrl).into(requireView().findViewById<AppCompatImageView>(R.id.videoView_thumbnail))
        }else if (!coverUrl.isNullOrBlank()){
            Glide.with(this).load(coverUrl).into(requireView().findViewById<AppCompatImageView>(R.id.videoView_thumbnail))
        }
        LogUtil.i("================>videoUrl:"+videoUrl)
        // Without a video URL none of the player setup or listeners below are applied.
        videoUrl?.let {
            // Media controls stay hidden
            val mediaController = MediaController(context)
            mediaController.visibility = View.GONE
            requireView().findViewById<VideoView>(R.id.video_play_view).setMediaController(mediaController)
            requireView().findViewById<VideoView>(R.id.video_play_view).setVideoPath(it)
            requireView().findViewById<VideoView>(R.id.video_play_view).requestFocus()
            requireView().findViewById<VideoView>(R.id.video_play_view).start()
            // On completion the same path is set again and started, so playback begins anew from
            // the start.
            requireView().findViewById<VideoView>(R.id.video_play_view).setOnCompletionListener { _ ->
                requireView().findViewById<VideoView>(R.id.video_play_view).setVideoPath(it)
                requireView().findViewById<VideoView>(R.id.video_play_view).start()
            }
            requireView().findViewById<VideoView>(R.id.video_play_view).setOnPreparedListener(MediaPlayer.OnPreparedListener {
                dismissLoadingDialog()
                // Both channels are set to zero, so the video is silent.
                it.setVolume(0F, 0F)
                it?.isLooping = true
                // Hiding the thumbnail only after preparation keeps the image in place while the
                // stream is loading.
                requireView().findViewById<AppCompatImageView>(R.id.videoView_thumbnail).visibility = View.GONE
               }
            )
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not call the completion listener.
            requireView().findViewById<VideoView>(R.id.video_play_view).setOnErrorListener { _, _, _ ->
                LogUtil.i("=====================>播放异常")
                dismissLoadingDialog()
                requireView().findViewById<VideoView>(R.id.video_play_view).stopPlayback()
                true
            }
        }
    }

    /**
     * Pausing here stops playback while the fragment is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<VideoView>(R.id.video_play_view).pause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoView>(R.id.video_play_view).start()
    }
    companion object {
        fun newInstance(): VideoFragment {
            val fragment = VideoFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
        /**
         * headUrl may be null. Storing null is fine because initView checks it with isNullOrBlank.
         */
        fun newInstance(videoUrl:String,coverUrl:String,headUrl:String?): VideoFragment {
            val fragment = VideoFragment()
            val args = Bundle()
            args.putString("videoUrl",videoUrl)
            args.putString("coverUrl",coverUrl)
            args.putString("headUrl",headUrl)
            fragment.arguments = args
            return fragment
        }
    }

}

/*
 * Runs the waiting screen of a random match: it plays a looping sound and an SVGA animation while
 * it asks the view model for a match every few seconds. Each time the screen resumes, a Timer
 * thread starts sending message 1 to the handler, which calls getMatchData on the main thread.
 * onPause cancels the timer and releases the sound. Results arrive through the matchData LiveData:
 * a match opens PersonDetailsActivity, and any other error code closes the screen. The token
 * balance is loaded at start and on every resume, and shown in my_account.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchResponse
import com.ixveren.livechat_hookup_random_holla.enums.UserRole
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.match_person.vm.MatchViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import java.util.Timer
import java.util.TimerTask

class MatchPersonOnActivity :ArchActivity<MatchViewModel>() {

    /**
     * Passed unchanged from this screen's extras to the details screen.
     */
    private var selectBalance: String ?= null
    private var timer: Timer?=null
    /**
     * Null when the intent has no extras; 0 when extras exist but lack the gender key, since
     * getInt defaults to 0.
     */
    private var gender: Int? = 0

    /**
     * Created on the main thread, so handleMessage runs there even though the timer sends from its
     * own thread.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // a gender of 0 requests a match without gender filter
                    if (gender ==null||gender!=0){
                        // Here gender is null or nonzero; for example 2 is sent as 2, while 0
                        // takes the other branch and is sent as null.
                        viewModel.getMatchData(UserRole.ANCHOR.role,gender)
                    }else{
                        viewModel.getMatchData(UserRole.ANCHOR.role,null)
                    }

                }
                else -> {}
            }
        }
    }

    override fun initView() {
        immersiveStyle()
        hideToolbar()
        viewModel.loadAmountData()

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
           finish()
        }

        // These are read before any poll can use them, because the timer only starts in onResume.
        selectBalance =intent.extras?.getString("selectBalance")
        gender =intent.extras?.getInt("gender")

        loadSvgImage()
        viewModel.amountData.observe(this, Observer { amountResponse ->
            when (amountResponse.errorCode) {
                HttpCode.SUCCESS.code -> {
                    amountResponse.data?.let {
                        findViewById<TextView>(R.id.my_account).text=it.token.toString()
                    }
                }
                else -> {
                    toastShort(amountResponse.message)
                }
            }
        })
        viewModel.matchData.observe(this, Observer {matchResponse->
            when(matchResponse.errorCode){
                HttpCode.SUCCESS.code,HttpCode.INSUFFICIENT.code ->{
                    // A success without data does nothing, so polling keeps going.
                    matchResponse.data?.let {
                        val bundle = Bundle()
                        bundle.putInt("anchorId", it.id)
                        bundle.putBoolean("isHunting", true)
                        bundle.putString("selectBalance", selectBalance)
                        // Opening the details screen pauses this one, which cancels polling and
                        // stops the sound until it returns.
                        launchActivity(PersonDetailsActivity::class.java, bundle)
                    }

                }
                else -> {
                    // Any other code ends the wait; onPause then tears down the timer and the
                    // player.
                    finish()
                    toastShort(matchResponse.message)
                }
            }
        })
    }

    fun loadSvgImage() {
        val parser = SVGAParser(this)
        parser.decodeFromAssets("match.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.svg_img).setImageDrawable(drawable)
                findViewById<SVGAImageView>(R.id.svg_img).startAnimation()
            }

            override fun onError() {

            }

        })
    }

    override fun onPause(owner:LifecycleOwner) {
        super.onPause(owner)
        if (timer!=null){
            timer!!.cancel()
            timer=null
        }
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun setContentLayout(): Int =R.layout.activity_match_on

    /**
     * Held only between onResume and onPause: a fresh player is created on each resume and
     * released on each pause.
     */
    private var mediaPlayer: MediaPlayer?=null
    override fun onResume(owner:LifecycleOwner) {
        super.onResume(owner)
        mediaPlayer = MediaPlayer.create(this, R.raw.match)
        mediaPlayer!!.isLooping=true
        mediaPlayer!!.start()
        viewModel.loadAmountData()

        // poll for a match every five seconds
        timer =Timer()
        // The first tick also waits 5000 ms, so no match request goes out at the moment of
        // resuming.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(1)
            }
        }, 5000, 5000)
    }
}

/*
 * Shows the incoming call screen for the call passed in the intent extras. While it waits, it
 * plays a looping ringtone, an asset animation, a shake and slide-in of the avatar, and a
 * countdown timer. The view model fetches the caller's details and sends the accept and decline
 * requests. Its LiveData observers then open the video chat or close the screen, and dismiss the
 * loading dialog. A matching hang-up event from RxBus, or the timer reaching zero, also ends the
 * screen; onDestroy releases the player and stops the timer.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.enums.UserGender
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.InsuffcientActivity
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.vm.AnswerInviteViewModel
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.RecommendAnchorActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.VisibleAndGoneUtils
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.CallTimerView

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * Call answer interface selection
 */
class CallAnswerActivity : ArchActivity<AnswerInviteViewModel>() {

    /**
     * Created in initView and stopped and released in onDestroy, so it must be set before any path
     * can reach onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Read from the "newCallBean" extra; if it is null, the buttons get no listeners and no
     * details are fetched.
     */
    private var newCallBean:NewCallResponse? = null
    /**
     * Holds the last successful details response, which the observer below reads field by field.
     */
    private var anchorDetailBean:AnchorDetailResponse? = null

    /**
     * Reads the extras first, because the button listeners, observers and timer callback all read
     * newCallBean.
     */
    override fun initView() {
        immersiveStatus()
        hideToolbar()
        newCallBean = intent.extras?.getSerializable("newCallBean") as NewCallResponse?
        mediaPlayer = MediaPlayer.create(this, R.raw.invite)
        // Looping keeps the ringtone going until the accept button pauses it or onDestroy stops
        // it.
        mediaPlayer.isLooping = true
        mediaPlayer.start()
        loadSvgImage("insuffcient.svga")


        // Loads the shake animation with a linear interpolator and starts it on the avatar,
        // clearing any animation already running there.
        val shake: Animation = AnimationUtils.loadAnimation(this, R.anim.insuffcient_drawable_match)
        shake.interpolator = LinearInterpolator()

        if(findViewById<CircleImageView>(R.id.f_personal_img_avatar) != null && !shake.hasStarted()) {
            findViewById<CircleImageView>(R.id.f_personal_img_avatar)?.clearAnimation()
            findViewById<CircleImageView>(R.id.f_personal_img_avatar)?.startAnimation(shake)
        }
        // Slides the avatar block in; the caller details and buttons fade in only after this slide
        // ends.
        moveViewToTargetView()
        // Starts the countdown whose listener, set near the end of this method, declines the call
        // when it reaches zero.
        findViewById<CallTimerView>(R.id.v_timer).startTimer()
        // RxPermissions emits true only when every listed permission is granted, so refusing any
        // one of them leads to the settings screen.
        subscribeEvent( RxPermissions(this)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ).subscribe(
                { allow ->
                    if (!allow) {
                        // ACTION_APPLICATION_SETTINGS opens the general application settings
                        // screen rather than this app's own details page.
                        startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
                    }
                }))
        // The buttons are wired only when the call carries caller data, because both listeners
        // read the call id and the caller id.
        if (newCallBean != null
            && newCallBean!!.data != null
            && newCallBean!!.data!!.other_people != null) {
            val anchorId = newCallBean!!.data!!.other_people!!.id
            // The result arrives asynchronously in the detailsData observer below.
            viewModel.getDetailsData(anchorId)
            findViewById<AppCompatImageView>(R.id.hang_up_btn).setOnClickListener {
                // Declining sends the call id; the hangUpData observer closes the screen whatever
                // the response says.
                viewModel.getHangUpData(newCallBean!!.data!!.call_id)
                showLoadingDialog()
            }
            findViewById<AppCompatImageView>(R.id.call_up_btn).setOnClickListener {
                // In this branch no request is sent; the caller id goes to the payment screen and
                // this screen closes.
                if (newCallBean!!.data!!.call_id == 0){//Insufficient balance
                    mediaPlayer.pause()//Pause music
                    if(newCallBean!!.data!!.other_people!=null){
                        val bundle = Bundle()
                        bundle.putInt("anchorId", newCallBean!!.data!!.other_people!!.id)
                        launchActivity(InsuffcientActivity::class.java,bundle)
                    }
                    finish()
                } else {
                    // The accept request body carries only the call id, for example
                    // {"call_id":42}.
                    val jsonObject = JSONObject()
                    jsonObject.put("call_id", newCallBean!!.data!!.call_id)
                    viewModel.getCallUpData(jsonObject)
                    showLoadingDialog()
                }
            }
        }

        // On success, fills in the avatar, the blurred background, the name and age, the gender
        // icon and the price; on failure, shows the server message as a toast.
        viewModel.detailsData.observe(this) { response ->
            if (response.errorCode == HttpCode.SUCCESS.code) {
                anchorDetailBean = response
                if(anchorDetailBean != null
                    && anchorDetailBean!!.data != null
                    && anchorDetailBean!!.data!!.profile != null){
                    val profileBean = anchorDetailBean!!.data!!.profile!!
                    // A null or blank head URL shows the placeholder in both image views instead
                    // of loading anything.
                    if(!anchorDetailBean!!.data!!.profile!!.head.isNullOrBlank()){
                        Glide.with(this)
                            .load(anchorDetailBean!!.data!!.profile!!.head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(findViewById<CircleImageView>(R.id.f_personal_img_avatar))
                        // The same URL is loaded a second time into the background view behind the
                        // avatar.
                        Glide.with(this)
                            .load(anchorDetailBean!!.data!!.profile!!.head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(findViewById<AppCompatImageView>(R.id.person_back))
                    }else{
                        findViewById<CircleImageView>(R.id.f_personal_img_avatar).setImageResource(R.drawable.img_place_holder)
                        findViewById<AppCompatImageView>(R.id.person_back).setImageResource(R.drawable.img_place_holder)
                    }

                    // Nickname and age are joined by a comma with no space.
                    findViewById<AppCompatTextView>(R.id.name_age_tv).text = "${profileBean.nickname},${profileBean.age}"
                    // Any gender value other than the male one gets the girl icon.
                    if(profileBean.gender == UserGender.MALE.gender){
                        //man
                        findViewById<AppCompatImageView>(R.id.gender_iv).setImageResource(R.drawable.details_man)
                    }else{
                        //woman
                        findViewById<AppCompatImageView>(R.id.gender_iv).setImageResource(R.drawable.details_girl)
                    }
                }
                if(anchorDetailBean != null
                    && anchorDetailBean!!.data != null
                    && anchorDetailBean!!.data!!.anchor != null){
                    // Shows the anchor price per minute, for example a price of 60 displays
                    // "60/min".
                    findViewById<AppCompatTextView>(R.id.person_min_tv).text = "${anchorDetailBean!!.data!!.anchor!!.price}/min"
                }
            } else {
                toastShort(this, response.message)
            }
            dismissLoadingDialog()
        }

        // On success with data, builds the channel extras and moves to VideoChatActivity. A
        // success with null data only dismisses the dialog.
        viewModel.callUpData.observe(this) { response ->
            if (response.errorCode == HttpCode.SUCCESS.code) {
                if (response.data != null) {
                    val aaid = response.data!!.aaid
                    val channelToken = response.data!!.channel_token
                    // The call id comes from the incoming call object, not from this response.
                    val callId = newCallBean!!.data!!.call_id
                    val channelId = response.data!!.channel_id
                    val bundle = Bundle()
                    bundle.putString("aaid", aaid)
                    bundle.putInt("callId", callId)
                    bundle.putString("channelToken", channelToken )
                    bundle.putString("channelId", channelId)
                    if(newCallBean!=null&&newCallBean!!.data!=null){
                        // A call type of 2 sets isHunting to true; every other type sets it to
                        // false.
                        if( newCallBean!!.data!!.type==2)
                            bundle.putBoolean("isHunting",true)
                        else
                            bundle.putBoolean("isHunting",false)
                        // Forwards the whole incoming call object so the chat screen has the
                        // caller data too.
                        bundle.putSerializable("newCallBean", newCallBean)
                    }
                    launchActivity(VideoChatActivity::class.java,bundle)
                    finish()
                }
            } else {
                toastShort(this, response.message)
            }
            dismissLoadingDialog()
        }

        // The response content is ignored; the screen closes whether or not the decline succeeded.
        viewModel.hangUpData.observe(this) { response ->
            finish()
            dismissLoadingDialog()
        }
        
        // Hang-up events for other calls are ignored; only an event whose call id equals this
        // call's id closes the screen.
        subscribeEvent(RxBus.receive(RxEvents.HangUpData::class.java)
            .subscribe { data: RxEvents.HangUpData ->
            //Process to cancel the call method
            if(newCallBean!=null
                &&newCallBean!!.data!=null
                ){
                val callId = newCallBean!!.data!!.call_id
                if(
                    data.hangUpBean!=null
                    &&data.hangUpBean.data!=null
                    &&data.hangUpBean.data!!.call_id ==callId){
                    // A remote hang-up leads to the recommendation screen rather than simply
                    // closing the screen.
                    launchActivity(RecommendAnchorActivity::class.java)
                    finish()
                }
            }
        })


        // When the timer callback reports zero seconds, it sends the same decline request as the
        // hang-up button, using safe calls on newCallBean.
        findViewById<CallTimerView>(R.id.v_timer).setOnListener { second ->
            if(second == 0){
                viewModel.getHangUpData(newCallBean?.data?.call_id)
                showLoadingDialog()
            }
        }
    }

    /**
     * Decodes the named SVGA file from assets and, once parsing completes, sets it on the
     * animation view and plays it. A parse error is ignored, which leaves the view empty.
     */
    fun loadSvgImage(name: String){
        SVGAParser(this).decodeFromAssets(
            name,
            object : SVGAParser.ParseCompletion {
                override fun onError() = Unit

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    findViewById<SVGAImageView>(R.id.answer_svag).setImageDrawable(drawable)
                    findViewById<SVGAImageView>(R.id.answer_svag).startAnimation()
                }
            }
        )
    }

    /**
     * Slides the avatar view up into place, then fades in the caller details
     */
    private fun moveViewToTargetView () {
        findViewById<RelativeLayout>(R.id.personal_img_view).visibility = View.VISIBLE
        // Moves from 200 pixels below the final spot up to it, with X unchanged; ABSOLUTE values
        // are in pixels.
        val animation = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 200f, Animation.ABSOLUTE, 0f)
        // Runs once over 1.5 seconds.
        animation.duration = 1500
        animation.repeatCount = 0
        animation.interpolator = LinearInterpolator()

        findViewById<RelativeLayout>(R.id.personal_img_view)?.clearAnimation()
        findViewById<RelativeLayout>(R.id.personal_img_view)?.startAnimation(animation)

        // view.animation is the animation just started, so the listener fires when this slide
        // ends.
        findViewById<RelativeLayout>(R.id.personal_img_view).animation.setAnimationListener(object:Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit

            override fun onAnimationEnd(animation: Animation) { //Set to User logo and name display
                VisibleAndGoneUtils.fadeIn(findViewById(R.id.person_name_age_view))
                VisibleAndGoneUtils.fadeIn(findViewById(R.id.person_min_tv))
                VisibleAndGoneUtils.fadeIn(findViewById(R.id.answer_tip_view))
                VisibleAndGoneUtils.fadeIn(findViewById(R.id.huang_call_view))
            }

            override fun onAnimationRepeat(animation: Animation) = Unit

        })

    }

    /**
     * Stops and releases the ringtone, then stops the timer so it cannot send a decline after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.stop()
        mediaPlayer.release()

        findViewById<CallTimerView>(R.id.v_timer).stopTimer()
    }

    override fun setContentLayout(): Int {
        // The layout must contain every view id looked up in this class.
        return R.layout.activity_answer
    }
}

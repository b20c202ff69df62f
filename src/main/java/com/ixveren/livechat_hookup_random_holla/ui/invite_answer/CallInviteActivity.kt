/*
 * Runs the call invite screen: it loops a ringtone, plays an SVGA animation and avatar animations,
 * asks for camera, microphone and storage permissions, and loads the other party's profile through
 * the view model. The screen closes in one of three ways. The hang-up button, the back key or the
 * timer reaching zero asks the view model to hang up, and the screen finishes once hangUpData
 * emits. A bus hang-up event for this call_id opens RecommendAnchorActivity instead. An answer
 * event opens VideoChatActivity with the channel details. Bus subscriptions are registered through
 * subscribeEvent, and onDestroy stops the player and the timer.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.enums.UserGender
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.vm.AnswerInviteViewModel
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.RecommendAnchorActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.VisibleAndGoneUtils
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

import kotlinx.android.synthetic.main.activity_invite.*

class CallInviteActivity : ArchActivity<AnswerInviteViewModel>() {
    // Read from the "newCallBean" intent extra; its data.call_id identifies this call in hang-up
    // requests and when matching bus events.
    private var newCallBean: NewCallResponse? = null
    private var anchorDetailBean: AnchorDetailResponse? = null
    // Not used on this screen, only forwarded unchanged to VideoChatActivity.
    private var isHunting = false

    override fun initView() {
        immersiveStatus()
        hideToolbar()
        newCallBean = intent.extras?.getSerializable("newCallBean") as NewCallResponse?
        isHunting = intent.extras?.getBoolean("isHunting", false) == true
        // mediaPlayer is lateinit, so it must be assigned here before onDestroy stops and releases
        // it.
        mediaPlayer = MediaPlayer.create(this, R.raw.invite)
        mediaPlayer.isLooping = true
        mediaPlayer.start()
        loadSvgImage("insuffcient.svga")
        val anMatch = AnimationUtils.loadAnimation(this, R.anim.insuffcient_drawable_match)
        anMatch.interpolator = LinearInterpolator()
        // A freshly loaded animation reports hasStarted false, so in practice this only guards
        // against a missing avatar view.
        if (f_personal_img_avatar != null && !anMatch.hasStarted()) {
            f_personal_img_avatar.clearAnimation()
            f_personal_img_avatar.startAnimation(anMatch)
        }
        moveViewToTargetView()
        v_timer.startTimer()
        // RxPermissions emits true only when every listed permission is granted; any refusal sends
        // the user to the system application settings screen.
        val disposable = RxPermissions(this)
            .request(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { if (!it) {startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))}}
        subscribeEvent(disposable)
        // The profile fetch and the hang-up button listener both need the other party and call
        // data, so without them the button does nothing and no profile loads.
        if (newCallBean != null && newCallBean?.data != null && newCallBean?.data?.other_people != null) {
            viewModel.getDetailsData(newCallBean?.data?.other_people!!.id)
            hang_up_btn.setOnClickListener {
                viewModel.getHangUpData(newCallBean!!.data!!.call_id)
                showLoadingDialog()
            }
        }
        // Each detail response either fills the avatar, background, name, gender and price or
        // shows its message as a toast; the loading dialog is dismissed in both cases.
        viewModel.detailsData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.getCode()) {
                anchorDetailBean = it
                anchorDetailBean ?: return@Observer
                if (anchorDetailBean != null && anchorDetailBean!!.data != null && anchorDetailBean!!.data!!.profile != null) {
                    // A blank head URL uses the placeholder directly; otherwise Glide loads the
                    // same URL into both the avatar and the background, with the placeholder also
                    // used on load errors.
                    if (anchorDetailBean!!.data!!.profile.head.isNullOrBlank()) {
                        f_personal_img_avatar.setImageResource(R.drawable.img_place_holder)
                        person_back.setImageResource(R.drawable.img_place_holder)
                    } else {
                        Glide.with(this)
                            .load(anchorDetailBean!!.data!!.profile.head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(f_personal_img_avatar)
                        Glide.with(this)
                            .load(anchorDetailBean!!.data!!.profile.head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(person_back)
                    }
                    // Shows the nickname and age joined by a comma, with no space.
                    name_age_tv.text =
                        anchorDetailBean!!.data!!.profile.nickname + "," + anchorDetailBean!!.data!!.profile.age
                    // Any gender value other than the MALE one gets the girl icon.
                    if (anchorDetailBean!!.data!!.profile.gender == UserGender.MALE.gender) {
                        gender_iv.setImageResource(R.drawable.details_man)
                    } else {
                        gender_iv.setImageResource(R.drawable.details_girl)
                    }
                }
                if (anchorDetailBean != null && anchorDetailBean!!.data != null&&anchorDetailBean!!.data!!.anchor!=null) {
                    // A price of 60, for example, is shown as "60/min".
                    person_min_tv.text = anchorDetailBean!!.data!!.anchor!!.price.toString() + "/min"
                }
            } else {
                toastShort(this, it.message)
            }
            dismissLoadingDialog()
        })
        // Every hangUpData emission closes the screen, whatever the result of the request.
        viewModel.hangUpData.observe(this, Observer {
            finish()
            dismissLoadingDialog()
        })
        // Hang-up events for other calls are ignored by comparing call_id; if there is no call
        // data at all, every event is ignored.
        val hangUpDisposable = RxBus.receive(RxEvents.HangUpData::class.java)
            .subscribe{
                newCallBean?: return@subscribe
                val callid = newCallBean?.data?.call_id
                if (it.hangUpBean!=null&&it.hangUpBean?.data!=null&&it.hangUpBean?.data?.call_id == callid){
                    launchActivity(RecommendAnchorActivity::class.java)
                    finish()
                }
            }
        subscribeEvent(hangUpDisposable)
        // Answer events are not filtered by call_id; the channel details are copied into a bundle
        // along with the original call bean and isHunting, and this screen then finishes.
        val answerDisposable = RxBus.receive(RxEvents.AnswerData::class.java)
                .subscribe{
                    val bean:AnswerResponse = it.answerResponse
                    val aaid = bean.data.aaid
                    val token = bean.data.channel_token
                    val id = bean.data.call_id
                    val channel_id = bean.data.channel_id
                    val bd =  Bundle()
                    bd.putString("aaid", aaid)
                    bd.putInt("callId", id)
                    bd.putString("channelToken", token)
                    bd.putString("channelId", channel_id)
                    bd.putSerializable("newCallBean", newCallBean)
                    bd.putBoolean("isHunting", isHunting)
                    launchActivity(VideoChatActivity::class.java, bd)
                    finish()
                }
        subscribeEvent(answerDisposable)
        // The timer reports its current value; at 30 the tip changes to the busy message, and at 0
        // the call is hung up just as if the button had been pressed.
        v_timer.setOnListener {
            if (it == 30)tip_tv.text = getString(R.string.anchor_busy)
            if (it == 0) {
                viewModel.getHangUpData(newCallBean?.data?.call_id)
                showLoadingDialog()
            }
        }
    }

    override fun setContentLayout() = R.layout.activity_invite

    private lateinit var mediaPlayer: MediaPlayer

    // Decoding runs asynchronously; the animation only starts when parsing completes, and a parse
    // error leaves call_svag unchanged.
    fun loadSvgImage(name: String) {
        val parser = SVGAParser(this@CallInviteActivity)
        parser.decodeFromAssets(name, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // 设置加载图层
                val drawable = SVGADrawable(videoItem)
                call_svag.setImageDrawable(drawable)
                call_svag.startAnimation()
            }

            override fun onError() {
            }
        })
    }

    // Slides personal_img_view from 200 pixels below its place up to its place over 1.5 seconds.
    // When the slide ends, it fades in the name, price, pick view, tip and hang-up button, so
    // those controls appear only after the slide.
    private fun moveViewToTargetView() {
        personal_img_view.visibility = View.VISIBLE
        val animation = TranslateAnimation(
            Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 200.0f,
            Animation.ABSOLUTE, 0.0f
        )
        animation.duration = 1500//设置动画持续时间
        animation.repeatCount = 0//设置重复次数
        animation.interpolator = LinearInterpolator()
        personal_img_view.clearAnimation()
        personal_img_view.startAnimation(animation)
        // After startAnimation, view.animation is the same TranslateAnimation, so the listener is
        // attached to the running slide.
        personal_img_view.animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                VisibleAndGoneUtils.fadeIn(person_name_age_view)
                VisibleAndGoneUtils.fadeIn(person_min_tv)
                VisibleAndGoneUtils.fadeIn(call_pick_view)
                VisibleAndGoneUtils.fadeIn(tip_tv)
                VisibleAndGoneUtils.fadeIn(hang_up_btn)
            }

            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    // Releases the ringtone player and stops the timer so neither outlives the screen.
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mediaPlayer.stop()
        mediaPlayer.release()
        v_timer.stopTimer()
    }
    // Back-key presses request a hang-up and are consumed instead of closing the screen directly;
    // the screen closes when hangUpData emits. Key-up events and other keys go to the default
    // handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                viewModel.getHangUpData(newCallBean?.data?.call_id)
                showLoadingDialog()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}

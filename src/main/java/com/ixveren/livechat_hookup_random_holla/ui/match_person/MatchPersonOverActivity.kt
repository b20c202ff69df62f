/*
 * Shows the matched user's avatar under a countdown, lets the user accept or skip the match, and
 * reacts to call events published on RxBus. Accepting or skipping posts the match id through the
 * view model. A call event stores newCallBean and then opens either the payment page or, through
 * the call parameters or an answer event, VideoChatActivity. newCallBean is the shared state: it
 * gates the answer path and stops onDestroy from sending a cancel. The page also closes when the
 * timer reaches zero, the other side refuses or a skip succeeds.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchToUserResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.match_person.vm.MatchOverViewModel
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.MatchTimerView
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

/**
 *匹配成功，等待用户确认
 * */
class MatchPersonOverActivity : ArchActivity<MatchOverViewModel>() {


    override fun setContentLayout() = R.layout.activity_match_over

    /**
     * Read once from the "matchToUserBean" extra and never reassigned; it stays null when the
     * extras or the key are absent, and then no avatar or buttons are wired.
     */
    private var matchToUserBean: MatchToUserResponse? = null
    /**
     * Last call received from NewCallData or InCallData; once non-null, AnswerData is acted on and
     * onDestroy no longer cancels the match.
     */
    private var newCallBean: NewCallResponse? = null
    override fun initView() {
        immersiveStatus()
        hideToolbar()
        // Ticks are reported to the listener set near the end of initView.
        findViewById<MatchTimerView>(R.id.v_timer).startTimer()
        matchToUserBean = intent?.extras?.getSerializable("matchToUserBean") as MatchToUserResponse?
        //匹配成功提示框
        matchToUserBean?.also { matchToUserResponse ->
            //布局
            matchToUserResponse.data?.also {
                // Without a profile the avatar view is left as the layout defines it.
                if (it.other_people?.profile != null) {
                    if (!it.other_people.profile?.head.isNullOrBlank()) {
                        Glide.with(this)
                            .load(it.other_people.profile?.head)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(findViewById<CircleImageView>(R.id.f_personal_img_avatar))
                    } else {
                        findViewById<CircleImageView>(R.id.f_personal_img_avatar).setImageResource(R.drawable.img_place_holder)
                    }
                }
                //同意
                findViewById<TextView>(R.id.start_btn).setOnClickListener {
                    // The dialog is dismissed by the callUpData observer or in onDestroy, not by
                    // the sureMatchData observer.
                    showLoadingDialog()
                    val ob = JSONObject()
                    // The !! holds because this listener is only set inside the non-null data
                    // block, and matchToUserBean is not reassigned.
                    ob.put("id", matchToUserBean!!.data.id)
                    viewModel.postSureMatchData(ob)
                }
                //拒绝
                findViewById<TextView>(R.id.skip_btn).setOnClickListener {
                    val ob = JSONObject()
                    ob.put("id", matchToUserBean!!.data.id)
                    viewModel.postCancelMatchData(ob)
                }
            }
        }
        //call_id 为 0 时跳转支付页
        subscribeEvent(RxBus.receive(RxEvents.NewCallData::class.java).subscribe {
            newCallBean = it.newCallBean
            if (newCallBean != null && newCallBean?.data != null) {
                // A call_id of 0 opens the payment page with isShow set; unlike the InCallData
                // handler, this page stays open.
                if (newCallBean?.data?.call_id == 0) {
                    val mBundle = Bundle()
                    mBundle.putBoolean("isShow", true)
                    launchActivity(GooglePayActivity::class.java, mBundle)
                }
            }
        })

        //call_id 为 0 时跳转支付页并关闭，type 为 2 时获取通话参数
        subscribeEvent(RxBus.receive(RxEvents.InCallData::class.java).subscribe {
            newCallBean = it.newCallBean
            if (newCallBean != null && newCallBean?.data != null) {
                // Example: call_id 0 opens payment and finishes; call_id 7 with type 2 requests
                // {"call_id":7} via getCallUpData; any other type does nothing yet.
                if (newCallBean?.data?.call_id == 0) {
                    val mBundle = Bundle()
                    mBundle.putBoolean("isShow", true)
                    launchActivity(GooglePayActivity::class.java, mBundle)
                    finish()
                } else {
                    if (newCallBean?.data?.type == 2) {
                        val ob = JSONObject()
                        ob.put("call_id", newCallBean!!.data.call_id)
                        viewModel.getCallUpData(ob)
                    }
                }
            }
        })

        //聊天的参数
        viewModel.callUpData.observe(this, Observer {
            // On success the token, aaid and channel come from this response, but callId is taken
            // from newCallBean, so the call event must have arrived first.
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.also {
                    val aaid = it.aaid
                    val channelToken = it.channel_token
                    val callId = newCallBean!!.data.call_id
                    val channelId = it.channel_id
                    val mBundle = Bundle()
                    mBundle.putString("aaid", aaid)
                    mBundle.putInt("callId", callId)
                    mBundle.putString("channelToken", channelToken)
                    mBundle.putString("channelId", channelId)
                    if (newCallBean != null) {
                        mBundle.putBoolean("isHunting", true)
                        mBundle.putSerializable("newCallBean", newCallBean)
                    }
                    launchActivity(VideoChatActivity::class.java, mBundle)
                    finish()
                }
            } else {
                toastShort(this, it.message)
            }
            // Runs on both success and failure, and also when data is null.
            dismissLoadingDialog()
        })
        //收到接听数据，进入视频聊天
        subscribeEvent(RxBus.receive(RxEvents.AnswerData::class.java).subscribe {
            // Answer events that arrive before any call event are ignored; here the call
            // parameters come straight from the answer response, with no extra request.
            if (newCallBean != null) {
                val aaid = it.answerResponse.data.aaid
                val channelToken = it.answerResponse.data.channel_token
                val callId = it.answerResponse.data.call_id
                val channelId = it.answerResponse.data.channel_id
                val mBundle = Bundle()
                mBundle.putString("aaid", aaid)
                mBundle.putInt("callId", callId)
                mBundle.putString("channelToken", channelToken)
                mBundle.putString("channelId", channelId)
                mBundle.putSerializable("newCallBean", newCallBean!!)
                mBundle.putBoolean("isHunting", true)
                launchActivity(VideoChatActivity::class.java, mBundle)
                finish()
            }
        })

        //对方拒绝，关闭页面
        subscribeEvent(RxBus.receive(RxEvents.OtherRefuse::class.java).subscribe {
             // Finishing leads to onDestroy, which sends a cancel unless a call or a successful
             // skip was recorded.
             finish()
        })

        //对方同意，无需处理
        subscribeEvent(RxBus.receive(RxEvents.OtherAgree::class.java).subscribe {
        })


        //确认匹配的接口回调
        viewModel.sureMatchData.observe(this, Observer {
            // Success needs no action here; the page waits for the call events above.
            if (it.errorCode != HttpCode.SUCCESS.code) {
                toastShort(this, it.message)
            }
        })
        //取消匹配
        viewModel.cancelMatchData.observe(this, Observer {
            // After a successful skip, onDestroy sees the success code in cancelMatchData and does
            // not send a second cancel.
            if (it.errorCode == HttpCode.SUCCESS.code) finish() else {
                toastShort(this, it.message)
            }
        })

        //计时结束
        findViewById<MatchTimerView>(R.id.v_timer).setOnListener {
            // A value of 0 means the countdown ran out; finishing then lets onDestroy cancel the
            // match.
            if (it == 0) {
                finish()
            }
        }
    }

    /**
     * This sends a cancel for the match id on teardown where match data was loaded, unless a call
     * for the match has arrived (leaving for VideoChatActivity or the payment page) or the server
     * has already accepted a cancel (skip).
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Stopped so no tick reaches the listener after teardown.
        findViewById<MatchTimerView>(R.id.v_timer).stopTimer()
        if (matchToUserBean?.data != null && newCallBean == null && viewModel.cancelMatchData.value?.errorCode != HttpCode.SUCCESS.code) {
            val ob = JSONObject()
            ob.put("id", matchToUserBean!!.data.id)
            viewModel.postCancelMatchData(ob)
        }
        // Closes a dialog still open from an accept whose call parameters never arrived.
        dismissLoadingDialog()
    }
}

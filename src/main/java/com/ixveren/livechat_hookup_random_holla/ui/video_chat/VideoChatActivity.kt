/*
 * Runs the screen for a one-to-one video call with text chat and gifts. initView reads the call
 * parameters from the launching intent and asks for microphone, camera, storage and Bluetooth
 * permissions. Once all are granted it creates the RTC engine, configures video, attaches the
 * local preview and joins the channel. Alongside the call it logs into a peer messaging client for
 * chat and loads the user's balance, the gift list and the other party's details through the view
 * model, reacting to their LiveData results and to RxBus events. A confirmed hang-up request, a
 * matching hang-up event or the remote user leaving all reach leaveChannel, which may open a
 * rating screen and then finishes; onDestroy releases the engine, the messaging client and the
 * payment manager.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.Manifest
import android.graphics.Color
import android.graphics.Outline
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.enums.UserRole
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayManager
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter.ChatListAdapter
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm.VideoConversationViewModel
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.GiftController
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.CallImageCoupnTimerView
import com.ixveren.livechat_hookup_random_holla.widget.GiftReceivedLayout
import com.ixveren.livechat_hookup_random_holla.widget.HuntingTipDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.GiftDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.RechargeHuntingTipDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.RechargeTipDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.VideoConfirDialog

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtm.RtmClient

import org.json.JSONObject

/**
 * The inherited viewModel is a VideoConversationViewModel; initView starts its requests and
 * observes the LiveData results it exposes.
 */
class VideoChatActivity : ArchActivity<VideoConversationViewModel>() {

    /**
     * Set only from a successful user-data response. Both send paths and sendToMessage do nothing
     * while it or its profile is null, so chat cannot send until that load succeeds.
     */
    private var userData: UserInfoResponse? = null

    /**
     * Read from the intent's "newCallBean" extra. Its data.other_people supplies the peer id and
     * nickname used for the details request, RTM login, the chat list and follow requests, and
     * most uses null-check that chain first.
     */
    var newCallBean: NewCallResponse? = null

    /**
     * Becomes true only after a follow request succeeds.
     */
    var isFollow = false

    /**
     * The same list instance is handed to ChatListAdapter in initMessage, so anything added here
     * is what the adapter shows.
     */
    var msgList = arrayListOf<MessageResponse>()

    /**
     * Read by the text watcher and by leaveChannel, where its data.role decides button visibility
     * and whether the rating screen opens; while it is null the text watcher falls back to the
     * empty/non-empty rule.
     */
    var anchorData: AnchorDetailResponse? = null

    /**
     * Created in initView for every call but shown there only when isHunting is true.
     */
    private var huntingTipDialog: HuntingTipDialog? = null


    //捕捉猎艳
    var isHunting: Boolean = false

    /**
     * Built in initView; its toCharge action opens the recharge screen and then dismisses this
     * dialog.
     */
    lateinit var rechargeTipDialog: RechargeTipDialog

    //充值提示弹窗
    lateinit var rechargeHuntingTipDialog: RechargeHuntingTipDialog

    override fun setContentLayout(): Int {
        return R.layout.activity_video
    }

    /**
     * Assigned only in initMessage, and only when newCallBean carries other_people; touching it
     * before then throws because it is lateinit.
     */
    internal lateinit var chatListAdapter: ChatListAdapter

    /**
     * Created together with rtmMesaageControll in initRtm and null before it runs; sendToMessage
     * dereferences both with !!, so text can only go out after initRtm has run.
     */
    private var rtmClient: RtmClient? = null

    private var rtmMesaageControll: RtmMesaageControll? = null

    override fun initView() {
        hideToolbar()

        setStatusBarColor()

        // callId defaults to 0 when the extra is missing, but intent.extras!! throws if the intent
        // has no extras bundle at all.
        aaid = intent.extras?.getString("aaid")
        callId = intent.extras!!.getInt("callId", 0)
        channelToken = intent.extras?.getString("channelToken")
        channelId = intent.extras?.getString("channelId")

        // The cast is to a nullable type, so a missing extra yields null rather than a
        // ClassCastException.
        newCallBean = intent.extras?.getSerializable("newCallBean") as NewCallResponse?

        isHunting = intent.extras!!.getBoolean("isHunting", false)

        huntingTipDialog = HuntingTipDialog(this@VideoChatActivity)
        if (isHunting) {
            huntingTipDialog!!.showDialog(true, true)
        }

        // The peer details request needs other_people.id, so it is skipped when any link of the
        // chain is missing.
        if (newCallBean != null) {
            if (newCallBean?.data != null) {
                if (newCallBean?.data?.other_people != null) {
                    viewModel.getDetailsData(newCallBean!!.data.other_people.id)
                }
            }
        }

        viewModel.detailsData.observe(this, AnchorDetailObserver(this))

        // Built before the hang-up button and back key handlers so both can show it.
        confirDialog = VideoConfirDialog(this@VideoChatActivity)

        confirDialog.setData(
            getString(R.string.cancel),
            getString(R.string.leave),
            getString(R.string.leave_video),
            0
        )


        // Released in onDestroy, so it must be assigned here before the activity can be destroyed.
        googlePayManager = GooglePayManager()

        // Hides the gift panel as INVISIBLE, keeping its layout space; a successful gift send
        // instead sets it to GONE.
        findViewById<ImageView>(R.id.gift_close).setOnClickListener {

            LogUtil.i("//////点击了")

            if (findViewById<RelativeLayout>(R.id.gift_view).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.gift_view).visibility = View.INVISIBLE

            }
        }

        // Logs only whether a cached RTM token exists, printing a mask instead of the value.
        LogUtil.i("//////getAgoraToken:${if (AppPreferences.getInstance().agoraToken.isNullOrBlank()) "" else "***"}")

        // With a cached token RTM starts at once; otherwise the view model fetches one, and the
        // observer below caches rtm_token and calls initRtm. Registering the observer after the
        // request still works because LiveData hands the latest value to a new observer.
        if (AppPreferences.getInstance().agoraToken.isNullOrBlank()) {
            viewModel.loadAgoraTokenData()
        } else {
            initRtm(AppPreferences.getInstance().agoraToken)
        }

        viewModel.agoraTokenData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    AppPreferences.getInstance().agoraToken = it.data.rtm_token

                    initRtm(it.data.rtm_token)

                }

            }


        })

        // The shared parser is given this context before the gift button animation is decoded just
        // below.
        SVGAParser.shareParser().init(this@VideoChatActivity)

        buttonSvgImage()

        viewModel.loadUserData()

        // A successful result stores the profile and sets userBalance, the baseline leaveChannel
        // later subtracts from, and pushes it into the gift dialog.
        viewModel.userData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                userData = it

                if (it?.data != null) {
                    userBalance = it.data!!.balance
                    giftDialog.setBalance(userBalance)
                }
            } else {
                // 请求不成功处理
                toastShort(this, it.message)
            }
        })

        // Only successful results whose gid is 2 remove the matching stored recharge ticket; other
        // results are ignored here.
        viewModel.rechargeMoneyData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code && it.gid == 2) {
                dropCommitOrder(it.receipt, it.code, it.gid)
            }
        })


        // RxPermissions emits one combined boolean for the whole request, true only if every
        // listed permission is granted. The engine is set up only then, so mRtcEngine stays null
        // before the grant, which is why the camera handlers use ?.; a refusal finishes the
        // screen.
        subscribeEvent(RxPermissions(this)
            .request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH
            )
            .subscribe {
                if (it) {
                    initEngineAndJoinChannel()
                } else {
                    finish()
                }
            })

        // The hang-up button and the back key both open the confirmation dialog. Confirming sends
        // the hang-up request with a loading dialog, and hangUpData handles the result.
        findViewById<ImageView>(R.id.hang_up_btn).setOnClickListener {
            confirDialog.showDialog(false)
        }

        confirDialog.setOnListener {
            confirDialog.dismiss()
            viewModel.getHangUpData(callId)
            showLoadingDialog()
        }


        findViewById<ImageView>(R.id.change_video).setOnClickListener {
            mRtcEngine?.switchCamera()
        }

        findViewById<ImageView>(R.id.follow_close).setOnClickListener {
            findViewById<RelativeLayout>(R.id.follow_view).visibility = View.GONE
        }


        // A checked box means the camera is off, so enableLocalVideo gets the inverse. The server
        // is then told the state, for example {"type":"fuzzy","callid":42,"isFuzzy":"1"} when
        // checked. Nothing is sent while mRtcEngine is null.
        findViewById<CheckBox>(R.id.close_open_video).setOnClickListener {

            mRtcEngine?.let {
                it.enableLocalVideo(!findViewById<CheckBox>(R.id.close_open_video).isChecked)

                val jsonData = JSONObject().apply {
                    put("type", "fuzzy")
                    put("callid", callId)

                    if (findViewById<CheckBox>(R.id.close_open_video).isChecked) {
                        put("isFuzzy", "1")
                    } else {
                        put("isFuzzy", "0")
                    }

                }

                viewModel.videoBlurData(callId, jsonData.toString())

            }
        }

        // Tapping the small preview swaps the local and remote feeds between the two containers.
        findViewById<FrameLayout>(R.id.local_video_view_container).setOnClickListener {
            changeVideo()
        }

        giftDialog = GiftDialog(this@VideoChatActivity)

        viewModel.giftListData(1)


        // The list and dialog are refreshed only when the response carries a non-empty gift list,
        // so an empty result keeps whatever was loaded before.
        viewModel.giftData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null && it.data!!.gifts != null && it.data!!.gifts.isNotEmpty()) {
                    val giftList = GiftController.getGiftList(it.data!!.gifts)
                    this.giftList.clear()
                    this.giftList.addAll(giftList)
                    giftDialog.setData(it)
                }

            } else {
                // 请求不成功处理
                toastShort(this, it.message)
            }
        })

        // On success the gift panel closes and, if the gift has an SVGA path, its animation plays
        // and the dialog closes. The sender's own avatar and gift icon are then shown in
        // v_gift_send for 5000 ms.
        viewModel.sentGiftData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {

                findViewById<RelativeLayout>(R.id.gift_view).visibility = View.GONE

                if (!it.svagaPath.isNullOrBlank()) {
                    loadSvgImage(it.svagaPath)

                    if (giftDialog.isShow) {
                        giftDialog.dismiss()
                    }
                }

                if (userData != null && userData?.data != null) {
                    if (userData?.data!!.profile != null) {
                        findViewById<GiftReceivedLayout>(R.id.v_gift_send).sendGift(
                            userData?.data!!.profile!!.head,
                            "me",
                            it.giftIcon,
                            this@VideoChatActivity,
                            it.id
                        )

                        findViewById<GiftReceivedLayout>(R.id.v_gift_send).visibility =
                            View.VISIBLE

                        // Cancelling the pending hide first makes rapid sends restart the 5-second
                        // window, so an earlier runnable cannot hide the newest gift early.
                        findViewById<GiftReceivedLayout>(R.id.v_gift_send).removeCallbacks(
                            mGiftReceiveRunnable
                        )

                        findViewById<GiftReceivedLayout>(R.id.v_gift_send).postDelayed(
                            mGiftReceiveRunnable,
                            5000
                        )

                    }

                }


            } else if (it.errorCode == HttpCode.INSUFFICIENT.code) {

                val bundle = Bundle().apply {
                    putBoolean("isShow", false)
                }

                launchActivity(GooglePayActivity::class.java, bundle)
            } else {
                // 请求不成功处理
                toastShort(this, it.message)
            }
        })

        findViewById<TextView>(R.id.gift_btn).setOnClickListener {
            giftDialog.showDialog(true, false)
        }

        findViewById<SVGAImageView>(R.id.send_gift_btn).setOnClickListener {
            giftDialog.showDialog(true, false)
        }

        // Gift sends from the dialog go to the server tagged with this callId; the outcome arrives
        // through sentGiftData above.
        giftDialog.setOptionListener(object : GiftDialog.OptionListener {
            override fun sendGift(giftId: Int, name: String, icon: Int, svagaPath: String) {
                viewModel.sendGiftData(callId, giftId, name, icon, svagaPath)
            }

            override fun recharge() {

                if (giftDialog.isShow) {
                    giftDialog.dismiss()
                }

                val bundle = Bundle().apply {
                    putBoolean("isShow", false)
                }

                launchActivity(GooglePayActivity::class.java, bundle)
            }

        })

        subscribeEvent(RxBus.receive(RxEvents.GiveGift::class.java).subscribe(GiveGiftConsumer(this)))

        // Hang-up events on RxBus end this screen only when their call_id equals this callId;
        // events for other calls or with missing data are ignored.
        subscribeEvent(RxBus.receive(RxEvents.HangUpData::class.java)
            .subscribe {
                if (it.hangUpBean != null && it.hangUpBean?.data != null) {
                    if (it.hangUpBean?.data!!.call_id == callId) {
                        leaveChannel()
                    }
                }
            })

        // 充值
        findViewById<ImageView>(R.id.video_recharge_btn).setOnClickListener {

            val bundle = Bundle().apply {
                putBoolean("isShow", false)
            }

            launchActivity(GooglePayActivity::class.java, bundle)
        }


        // The loading dialog shown on confirm is dismissed on both outcomes; on failure the call
        // stays open and only a toast appears.
        viewModel.hangUpData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                leaveChannel()
            } else {
                // 请求不成功处理
                toastShort(this, it.message)
            }

            dismissLoadingDialog()

        })

        // Only failures are reported, as a toast; the local video state set by the checkbox is
        // left as it is.
        viewModel.videoBlurData.observe(this, Observer {
            if (it.errorCode != HttpCode.SUCCESS.code) {
                // 请求不成功处理
                toastShort(this, it.message)
            }

        })

        rechargeTipDialog = RechargeTipDialog(this@VideoChatActivity)

        rechargeHuntingTipDialog = RechargeHuntingTipDialog(this@VideoChatActivity)

        subscribeEvent(RxBus.receive(RxEvents.UpdateBalanceData::class.java).subscribe(UpdateBalanceConsumer(this)))

        // The recharge prompt closes itself after launching the recharge screen.
        rechargeTipDialog.setOptionListener(object : RechargeTipDialog.OptionListener {
            override fun toCharge() {
                val bundle = Bundle().apply {
                    putBoolean("isShow", false)
                }

                launchActivity(GooglePayActivity::class.java, bundle)

                rechargeTipDialog.dismiss()
            }
        })

        // Switches between the animated gift button and the text send button. If anchorData's role
        // equals the USER role, the send button always shows. Otherwise an empty field shows the
        // gift button and any text shows the send button: typing "h" shows send_btn, and clearing
        // back to "" restores the gift button.
        findViewById<EditText>(R.id.video_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (anchorData != null) {

                    if (anchorData?.data != null) {
                        if (anchorData!!.data.role == UserRole.USER.role) {
                            findViewById<SVGAImageView>(R.id.send_gift_btn).visibility = View.GONE
                            findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                        } else {
                            if (s.isNullOrEmpty()) {
                                findViewById<SVGAImageView>(R.id.send_gift_btn).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.send_btn).visibility = View.GONE
                            } else {
                                findViewById<SVGAImageView>(R.id.send_gift_btn).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        if (s.isNullOrEmpty()) {
                            findViewById<SVGAImageView>(R.id.send_gift_btn).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.send_btn).visibility = View.GONE
                        } else {
                            findViewById<SVGAImageView>(R.id.send_gift_btn).visibility = View.GONE
                            findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                        }
                    }

                } else {
                    if (s.isNullOrEmpty()) {
                        findViewById<SVGAImageView>(R.id.send_gift_btn).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.send_btn).visibility = View.GONE
                    } else {
                        findViewById<SVGAImageView>(R.id.send_gift_btn).visibility = View.GONE
                        findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                    }
                }


            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Handles the keyboard's send action. A blank field returns false so default IME handling
        // continues. Non-blank text returns true even when newCallBean or userData is null, in
        // which case nothing is sent and the text stays.
        findViewById<EditText>(R.id.video_et).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val content = findViewById<EditText>(R.id.video_et).text.toString()

                    if (content.isBlank()) return false

                    LogUtil.i("/////newCallBean:${Gson().toJson(newCallBean)}//////userData:${Gson().toJson(userData)}")

                    if (newCallBean != null && userData != null) {
                        sendToMessage(
                            findViewById<EditText>(R.id.video_et).text.toString(),
                            MessageType.TEXT.type,
                            0,
                            "",
                            "",
                            0
                        )
                    }

                    return true
                }

                return false

            }

        })

        // The follow button and the whole follow banner fire the same request; userFollowData
        // hides both on success.
        findViewById<LinearLayoutCompat>(R.id.follow_btn).setOnClickListener {
            if (newCallBean != null && newCallBean?.data != null && newCallBean?.data?.other_people != null) {
                viewModel.postUserFollow(newCallBean?.data?.other_people?.id!!)
                showLoadingDialog()
            }
        }


        findViewById<RelativeLayout>(R.id.follow_view).setOnClickListener {

            if (newCallBean != null && newCallBean?.data != null && newCallBean?.data?.other_people != null) {
                viewModel.postUserFollow(newCallBean?.data?.other_people?.id!!)
                showLoadingDialog()
            }

        }


        // Mirrors the IME send path: blank text is ignored and sending needs both newCallBean and
        // userData.
        findViewById<TextView>(R.id.send_btn).setOnClickListener {

            val content = findViewById<EditText>(R.id.video_et).text.toString()

            if (content.isBlank()) return@setOnClickListener


            if (newCallBean != null && userData != null) {
                sendToMessage(
                    findViewById<EditText>(R.id.video_et).text.toString(),
                    MessageType.TEXT.type,
                    0,
                    "",
                    "",
                    0
                )
            }

        }

        // On success both follow entry points are hidden and isFollow is set; the loading dialog
        // is dismissed either way.
        viewModel.userFollowData.observe(this, Observer {

            if (it.errorCode == HttpCode.SUCCESS.code) {

                findViewById<LinearLayoutCompat>(R.id.follow_btn).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.follow_view).visibility = View.GONE

                isFollow = true

            } else {
                toastShort(this, it.message)
            }

            dismissLoadingDialog()
        })

        // Builds the chat list after the follow and send handlers are attached; it needs
        // newCallBean already read from the intent.
        initMessage()

        subscribeEvent(RxBus.receive(RxEvents.SendSuccess::class.java).subscribe(SendSuccessConsumer(this)))

        subscribeEvent(RxBus.receive(RxEvents.VideoMessage::class.java).subscribe(VideoMessageConsumer(this)))

    }

    /**
     * Builds a ChatRoomResponse from the user's own profile and device id and serializes it with
     * Gson. Only TEXT messages are passed to sendPeerMessage, addressed to other_people.id, after
     * which the input field is cleared. newCallBean, rtmMesaageControll and rtmClient are
     * dereferenced with !!, so initRtm must have run before this is called.
     */
    private fun sendToMessage(
        content: String,
        type: Int,
        giftId: Int,
        mediaid: String,
        fileName: String,
        duration: Long
    ) {
        // Returns before any message is built when the user data or profile has not loaded.
        if (userData?.data == null) return
        if (userData?.data?.profile == null) return

        val message = ChatRoomResponse().apply {
            this.uuid = DeviceIdUtil.getDeviceId(this@VideoChatActivity)
            this.giftid = giftId
            this.senderid = userData?.data!!.id.toString()
            this.senderhead = userData?.data!!.profile!!.head
            this.sendernickname = userData?.data!!.profile!!.nickname
            this.senderrole = UserRole.USER.role
            this.sendergender = userData?.data!!.profile!!.gender
            this.senderage = userData?.data!!.profile!!.age
            this.messagetype = type
            this.message = content
            this.mediaid = mediaid
            this.message_issave = false
            // Epoch milliseconds stored as a Double.
            this.sendtime = System.currentTimeMillis().toDouble()
            this.can_call_back = false
        }

        val msgJson = Gson().toJson(message)

        if (type == MessageType.TEXT.type) {
            rtmMesaageControll!!.sendPeerMessage(
                newCallBean!!.data.other_people.id.toString(),
                msgJson,
                rtmClient!!,
                fileName,
                duration,
                0,
                0
            )

            // Clearing the field triggers the text watcher, which puts the gift button back where
            // the watcher's rules allow.
            findViewById<EditText>(R.id.video_et).setText("")
        }
    }


    /**
     * Starts at 0; leaveChannel reports userBalance minus this value as the call's balance change.
     */
    var amountBalance = 0

    /**
     * Taken from the latest successful user-data response; it starts at 0 until that arrives.
     */
    private var userBalance = 0

    /**
     * Keeps purchase tickets as one JSON string in preferences, each tagged with the current user
     * id so dropCommitOrder matches only this user's tickets. A new ticket goes first: stored [A,
     * B] becomes [new, A, B]. A null or blank store starts a fresh object holding just the new
     * ticket.
     */
    internal fun saveRechargeSmallTicketData(gid: Int, code: String, receipt: String) {

        val data = AppPreferences.getInstance().rechargeSmallTicket

        var ticketData: RechargeSmallTicketResponse? = null

        if (!data.isNullOrBlank()) {
            ticketData = Gson().fromJson(data, RechargeSmallTicketResponse::class.java)
            val smallTicketList: ArrayList<RechargeSmallTicketResponse.SmallTicket> =
                arrayListOf()

            smallTicketList.add(RechargeSmallTicketResponse.SmallTicket().apply {
                this.gid = gid
                user_id = AppPreferences.getInstance().userId
                this.code = code
                this.receipt = receipt
            })

            if (ticketData.smallTicket.isNotEmpty()) {
                smallTicketList.addAll(ticketData.smallTicket)
            }

            ticketData.smallTicket = smallTicketList

        } else {
            ticketData = RechargeSmallTicketResponse()

            val smallTicketList: ArrayList<RechargeSmallTicketResponse.SmallTicket> =
                arrayListOf()

            smallTicketList.add(RechargeSmallTicketResponse.SmallTicket().apply {
                this.gid = gid
                user_id = AppPreferences.getInstance().userId
                this.code = code
                this.receipt = receipt
            })

            ticketData.smallTicket = smallTicketList
        }

        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(ticketData)

    }

    /**
     * Removes the first stored ticket whose receipt, code, gid and current user id all match, then
     * writes the list back even if nothing matched. The loading dialog is dismissed here only when
     * the store or its list is empty.
     */
    private fun dropCommitOrder(receipt: String, code: String, gid: Int) {

        val data = AppPreferences.getInstance().rechargeSmallTicket

        if (!data.isNullOrBlank()) {
            var smallTicketData: RechargeSmallTicketResponse =
                Gson().fromJson(data, RechargeSmallTicketResponse::class.java)

            if (!smallTicketData.smallTicket.isNullOrEmpty()) {
                for (item in smallTicketData.smallTicket) {
                    if (item.receipt == receipt && item.code == code && item.gid == gid && item.user_id == AppPreferences.getInstance().userId) {
                        // The break right after remove is required: continuing the for loop over a
                        // list just modified would throw ConcurrentModificationException.
                        smallTicketData.smallTicket.remove(item)
                        break
                    }
                }
            } else {
                dismissLoadingDialog()
            }

            AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(smallTicketData)
        } else {
            dismissLoadingDialog()
        }

    }

    /**
     * Each call empties the remote container, creates a fresh renderer for the given uid and binds
     * it to the engine. RENDER_MODE_HIDDEN scales the video to fill the view and crops the
     * overflow. mRtcEngine must already exist.
     */
    internal fun setupRemoteVideo(uid: Int) {
        if (findViewById<RelativeLayout>(R.id.remote_video_view_container) != null) {
            findViewById<RelativeLayout>(R.id.remote_video_view_container).removeAllViews()
        }


        remoteSurfaceView = RtcEngine.CreateRendererView(this@VideoChatActivity)

        findViewById<RelativeLayout>(R.id.remote_video_view_container).addView(remoteSurfaceView)
        mRemoteVideo = VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid)
        mRtcEngine!!.setupRemoteVideo(mRemoteVideo)
    }

    /**
     * Any remote departure ends the call; the uid is not checked.
     */
    internal fun onRemoteUserLeft(uid: Int) {
        leaveChannel()
    }

    /**
     * Filled from the intent in initView; aaid is passed to RtcEngine.create, and channelToken and
     * channelId to joinChannel.
     */
    private var aaid: String? = null
    private var channelToken: String? = null
    private var channelId: String? = null
    private var callId = 0

    /**
     * Stays null until the permission grant triggers initEngineAndJoinChannel.
     */
    private var mRtcEngine: RtcEngine? = null
    private var mRemoteVideo: VideoCanvas? = null
    private var mLocalVideo: VideoCanvas? = null

    private var localSurfaceView: SurfaceView? = null
    private var remoteSurfaceView: SurfaceView? = null

    /**
     * The order is required: the engine must exist before video is configured, the local view is
     * bound and the channel is joined, since each later step uses mRtcEngine!!.
     */
    private fun initEngineAndJoinChannel() {
        initializeEngine()
        setupVideoConfig()
        setupLocalVideo()
        joinChannel()
    }

    private fun initializeEngine() {
        try {
            // mRtcEventHandler is a property initializer, so it already exists when this runs.
            mRtcEngine = RtcEngine.create(baseContext, aaid, mRtcEventHandler)
        } catch (e: Exception) {
            // A creation failure is rethrown with the original stack trace in its message, so the
            // screen crashes rather than running with a null engine; trimIndent strips the shared
            // leading spaces.
            throw RuntimeException(
                ("\n" +
                        "                    NEED TO check rtc sdk init fatal error\n" +
                        "                    " + Log.getStackTraceString(e) + "\n" +
                        "                    ").trimIndent()
            )
        }

    }

    private fun setupVideoConfig() {

        mRtcEngine!!.enableVideo()


        // Encodes at 640x360 and 15 fps with the standard bitrate, locked to portrait.
        mRtcEngine!!.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }


    private fun setupLocalVideo() {

        LogUtil.i("/////setupLocalVideo:")

        // Create a SurfaceView object and add it as a child to the FrameLayout.
        localSurfaceView = RtcEngine.CreateRendererView(this@VideoChatActivity)
        // Media overlay z-order lets this small preview draw above the full-screen remote
        // SurfaceView.
        localSurfaceView!!.setZOrderMediaOverlay(true)

        // Rounds the preview's corners with a 30-pixel radius through its outline.
        setSurfaceViewCorner(30.0f, localSurfaceView!!)

        if (findViewById<FrameLayout>(R.id.local_video_view_container) != null) {
            findViewById<FrameLayout>(R.id.local_video_view_container).removeAllViews()
        }

        findViewById<FrameLayout>(R.id.local_video_view_container).addView(localSurfaceView)
        mLocalVideo = VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0)
        mRtcEngine!!.setupLocalVideo(mLocalVideo)
    }

    /**
     * The local uid passed to the engine is the stored userId from AppPreferences.
     */
    private fun joinChannel() {
        mRtcEngine!!.joinChannel(
            channelToken, // The token generated on your server for authentication
            channelId, // The channel name
            "", // Extra information (optional)
            AppPreferences.getInstance().userId  // Your unique user ID
        )

    }

    /**
     * Leaves the channel, then releases the messaging client, destroys the engine, stops the call
     * timer and releases the payment manager.
     */
    override fun onDestroy() {
        super.onDestroy()

        mRtcEngine?.leaveChannel()
        rtmClient?.release()
        RtcEngine.destroy()

        findViewById<CallImageCoupnTimerView>(R.id.v_timer).stopTimer()

        googlePayManager.release()

    }


    /**
     * Passes the call summary to the rating screen. With userBalance 500 and amountBalance 320,
     * "balance" is 180, and "time" is the chronometer's displayed text. The rating screen opens
     * only when anchorData's role is not the USER role and the call is not hunting; finish runs in
     * every case.
     */
    private fun leaveChannel() {
        val balanceChanges = userBalance - amountBalance
        val timer = findViewById<Chronometer>(R.id.chronometer).text.toString()
        val bundle = Bundle().apply {
            putInt("callId", callId)
            putInt("balance", balanceChanges)
            putString("time", timer)

            putSerializable("newCallBean", newCallBean)
        }

        if (anchorData != null && anchorData?.data != null) {
            if (anchorData?.data!!.role != UserRole.USER.role) {
                if (!isHunting) {
                    launchActivity(CommentAnchorActivity::class.java, bundle)
                }
            }
        }

        finish()

    }


    // Clips the surface view to a rounded rectangle of the given radius
    private fun setSurfaceViewCorner(radius: Float, surfaceView: SurfaceView) {
        // The outline is recomputed from the view's current width and height, so the rounded
        // corners follow any resize; clipToOutline makes it actually clip the drawing.
        surfaceView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        surfaceView.clipToOutline = true
    }


    /**
     * True while the local feed fills the large container; it starts false, with the local feed in
     * the small preview.
     */
    private var localLarge: Boolean = false
    /**
     * Swaps the local and remote feeds between the two containers. Both are emptied first because
     * a View can have only one parent, and addView on a view still attached elsewhere throws
     * IllegalStateException. Whichever feed lands in the small container gets the overlay z-order
     * so it stays on top; a feed that has not been created yet is skipped.
     */
    private fun changeVideo() {

        if (findViewById<FrameLayout>(R.id.local_video_view_container).childCount != 0) {
            findViewById<FrameLayout>(R.id.local_video_view_container).removeAllViews()
        }

        if (findViewById<RelativeLayout>(R.id.remote_video_view_container).childCount != 0) {
            findViewById<RelativeLayout>(R.id.remote_video_view_container).removeAllViews()
        }


        if (localLarge) {
            localSurfaceView?.let {
                findViewById<FrameLayout>(R.id.local_video_view_container).addView(it)
                it.setZOrderMediaOverlay(true)
            }

            remoteSurfaceView?.let {
                findViewById<RelativeLayout>(R.id.remote_video_view_container).addView(it)
                it.setZOrderMediaOverlay(false)
            }

            localLarge = false
        } else {
            localSurfaceView?.let {
                findViewById<RelativeLayout>(R.id.remote_video_view_container).addView(it)
                it.setZOrderMediaOverlay(false)
            }
            remoteSurfaceView?.let {
                findViewById<FrameLayout>(R.id.local_video_view_container).addView(it)
                it.setZOrderMediaOverlay(true)
            }
            localLarge = true
        }

    }


    lateinit var giftDialog: GiftDialog

    private var giftList = arrayListOf<GiftResponse.Data.Gifts>()


    /**
     * Posted 5000 ms after a successful gift send to hide the sender banner again.
     */
    private val mGiftReceiveRunnable = Runnable {
        findViewById<GiftReceivedLayout>(R.id.v_gift_send).visibility = View.GONE
    }


    /**
     * Decodes the named SVGA file from assets and plays it in the full-screen gift view; decode
     * errors are ignored, so a bad path just shows nothing.
     */
    fun loadSvgImage(name: String) {
        val parser = SVGAParser(this)
        parser.decodeFromAssets(name, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.svg_img).setImageDrawable(drawable)
                findViewById<SVGAImageView>(R.id.svg_img).startAnimation()
            }

            override fun onError() {}
        })
    }


    /**
     * Starts the looping animation on the gift button; it is called once from initView.
     */
    fun buttonSvgImage() {
        val parser = SVGAParser(this)
        parser.decodeFromAssets("gift_button.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.send_gift_btn).setImageDrawable(drawable)
                findViewById<SVGAImageView>(R.id.send_gift_btn).startAnimation()
            }

            override fun onError() {}
        })
    }


    lateinit var googlePayManager: GooglePayManager


    /**
     * Acts only on API 23 and later. It clears the translucent status flag, keeps the layout
     * stable and lets the window draw the bar background; the final color is themeColor.
     */
    fun setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window? = this.window
            window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                val decorView = window.decorView

                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = Color.TRANSPARENT
                it.statusBarColor = resources.getColor(R.color.themeColor)
            }
        }
    }

    private lateinit var confirDialog: VideoConfirDialog

    /**
     * Built with this activity and passed to RtcEngine.create.
     */
    private val mRtcEventHandler = RtcEventHandler(this)

    /**
     * Does nothing without a peer in newCallBean. Otherwise it creates a fresh controller,
     * initializes a client with the stored agoraId and the peer id, and logs in with the given
     * token. It is reached either with the cached token or from the token observer after a fetch.
     */
    private fun initRtm(rtm_token: String) {
        if (newCallBean == null || newCallBean?.data == null || newCallBean?.data?.other_people == null) return

        rtmMesaageControll = RtmMesaageControll()

        rtmClient = rtmMesaageControll!!.init(
            this@VideoChatActivity,
            AppPreferences.getInstance().agoraId,
            false,
            newCallBean!!.data.other_people.id
        )

        rtmMesaageControll!!.loginRtm(rtmClient!!, rtm_token)
    }


    private fun initMessage() {

        // Clears any existing messages so the adapter built below starts from an empty list.
        if (msgList.isNotEmpty()) msgList.clear()


        if (newCallBean == null || newCallBean?.data == null || newCallBean?.data?.other_people == null) return

        findViewById<RecyclerView>(R.id.msg_rc).layoutManager =
            LinearLayoutManager(this@VideoChatActivity)

        // The adapter gets the peer's nickname from newCallBean along with the shared list.
        chatListAdapter = ChatListAdapter(msgList, newCallBean!!.data.other_people.nickname)

        findViewById<RecyclerView>(R.id.msg_rc).adapter = chatListAdapter

    }


    /**
     * Back is consumed and opens the leave confirmation instead of closing the screen, so leaving
     * always goes through the hang-up request; other keys keep default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                confirDialog.showDialog(false)
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


}

/*
 * Runs a one-to-one chat. It loads the stored conversation under a room key built from the peer id
 * and the user id, then sends each new message in two steps. First, sendToMessage turns a
 * ChatRoomResponse into JSON and asks the view model to charge it. Then the msgDurationData
 * observer hands that same JSON to RtmMesaageControll, or posts SendFail when there is no RTM
 * client. Upload, send and refresh results come back as RxBus events, which the consumer classes
 * apply to msgList, the list the adapter also uses. The call button sets calling, so only the
 * NewCallData that follows this screen's own request opens the call or payment page.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.enums.UserRole
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.InsuffcientActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter.ImChatAdapter
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.vm.ChatNewsViewModel
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallInviteActivity
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.GlideEngine
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.nanchen.compresshelper.CompressHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yu.bundles.voice.manager.VoiceManager
import com.yu.bundles.voice.player.PlayerAPI
import com.yu.bundles.voice.record.RecordAPI
import io.agora.rtm.RtmClient
import java.io.File

/**
 * One-to-one chat with the user given by the extra "anchorId": history from the local database,
 * text, picture and voice messages charged through chat/message and sent over RTM, voice playback,
 * resending a failed message and calling the peer.
 */
class ChatActivity : ArchActivity<ChatNewsViewModel>() {

    /**
     * 0 when the extra is missing; the same id is also used for charging, RTM sends and calls.
     */
    var anchorId = 0
    var anchorDetailResponse: AnchorDetailResponse? = null
    /**
     * The same list instance backs imChatAdapter, so any change to it needs a notify call on the
     * adapter.
     */
    val msgList = ArrayList<MultiItemEntity>()
    lateinit var imChatAdapter: ImChatAdapter
    lateinit var recordAPI: RecordAPI
    /**
     * Both stay null until initRtm succeeds; sending, resending and picture upload check both
     * before use.
     */
    var rtmMesaageControll: RtmMesaageControll? = null
    var rtmClient: RtmClient? = null

    /**
     * Filled by the userData observer; while it is null, sendToMessage drops the message and
     * reloads the user data.
     */
    private var userData: UserInfoResponse? = null
    private var playerAPI: PlayerAPI? = null
    private lateinit var rxPermissions: RxPermissions
    private lateinit var recordPermissionConsumer: RecordPermissionConsumer
    // Set by the call button, so only a call started here is followed by this screen.
    private var calling = false

    override fun setContentLayout(): Int = R.layout.activity_chat

    override fun initView() {
        hideToolbar()
        anchorId = intent.extras?.getInt("anchorId", 0) ?: 0
        rxPermissions = RxPermissions(this)
        recordAPI = VoiceManager.with(this).getRecordAPI()
        playerAPI = VoiceManager.with(this).getPlayerAPI()
        recordPermissionConsumer = RecordPermissionConsumer(this)
        // Must be registered before any recording starts, because RecordCallback looks up its
        // activity in owners by this consumer.
        RecordCallback.owners[recordPermissionConsumer] = this

        // The numeric id is shown until the details observer replaces it with the nickname.
        findViewById<TextView>(R.id.chat_title).text = anchorId.toString()
        findViewById<ImageView>(R.id.chat_back).setOnClickListener { finish() }

        // The key joins the two ids' digits: anchorId 12 and userId 345 give "12345", which is
        // read as 12345.
        val room = "$anchorId${AppPreferences.getInstance().userId}".toLong()
        msgList.addAll(DBHelper.getMessages(room))
        DBHelper.updateUserRead(0, room)
        imChatAdapter = ImChatAdapter(msgList, this)
        val recyclerView = findViewById<RecyclerView>(R.id.message_img_rc)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = imChatAdapter
        // Starts at the last row, which is the newest message.
        recyclerView.scrollToPosition(msgList.size - 1)
        // Every row is cast to MessageResponse, so msgList must hold only that type.
        imChatAdapter.setOnItemChildClickListener { _, view, position ->
            val msg = msgList[position] as MessageResponse
            when (view.id) {
                R.id.voice_btn, R.id.coming_voice_btn ->
                    if (!msg.file_path.isNullOrBlank()) playerAPI?.startPlay(msg.file_path, ChatActivityPlayListener())
                R.id.message_fail_btn -> resend(msg)
            }
        }

        // All five subscriptions go to rxEvents and last until onDestroy; each consumer is given
        // this activity to update.
        subscribeEvent(RxBus.receive(RxEvents.UploadImageSuccess::class.java).subscribe(UploadImageConsumer(this)))
        subscribeEvent(RxBus.receive(RxEvents.UploadFileSuccess::class.java).subscribe(UploadFileConsumer(this)))
        subscribeEvent(RxBus.receive(RxEvents.SendSuccess::class.java).subscribe(SendSuccessConsumer(this)))
        subscribeEvent(RxBus.receive(RxEvents.SendFail::class.java).subscribe(SendFailConsumer(this)))
        subscribeEvent(RxBus.receive(RxEvents.RefreshUI::class.java).subscribe(RefreshUiConsumer(this)))

        val input = findViewById<EditText>(R.id.chat_input)
        input.filters = arrayOf(SpaceInhibitFilter)
        findViewById<TextView>(R.id.chat_send).setOnClickListener { sendText() }
        // Returns true only for the send action, so other editor actions keep their default
        // handling.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) sendText()
            actionId == EditorInfo.IME_ACTION_SEND
        }
        findViewById<ImageView>(R.id.chat_picture).setOnClickListener(PictureClickListener(this, rxPermissions))
        // One tap starts recording (after the permission), the next tap on the button or the
        // panel sends it; ChatActivityRecordListener shows and hides record_view.
        val recordView = findViewById<RelativeLayout>(R.id.record_view)
        findViewById<ImageView>(R.id.chat_record).setOnClickListener {
            if (recordView.visibility == View.VISIBLE) {
                recordAPI.stopRecord()
            } else {
                // Each request adds another subscription to rxEvents, which holds it until
                // onDestroy.
                subscribeEvent(rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(recordPermissionConsumer))
            }
        }
        recordView.setOnClickListener { recordAPI.stopRecord() }
        findViewById<TextView>(R.id.chat_record_cancel).setOnClickListener { recordAPI.cancelRecord() }

        viewModel.notifyData.observe(this, BaseResponseObserver)
        viewModel.detailsData.observe(this, Observer {
            // A failed or empty details reply keeps the earlier details and title.
            if (it.errorCode == HttpCode.SUCCESS.code && it.data != null) {
                anchorDetailResponse = it
                it.data.profile?.let { profile ->
                    findViewById<TextView>(R.id.chat_title).text = profile.nickname
                }
            }
        })
        viewModel.userData.observe(this, Observer {
            // On failure, userData keeps its previous value, which may still be null.
            if (it.errorCode == HttpCode.SUCCESS.code) userData = it else toastShort(this, it.message)
        })
        viewModel.msgDurationData.observe(this, Observer {
            when (it.errorCode) {
                HttpCode.SUCCESS.code -> {
                    // A failed row being resent leaves the list now that it is charged: a sent
                    // copy or a new failed row under the same id takes its place at the end.
                    if (it.local_message_id != 0L && msgList.removeAll { m -> (m as MessageResponse).message_id == it.local_message_id }) {
                        imChatAdapter.notifyDataSetChanged()
                    }
                    // The charge succeeded, but the message still needs an RTM client to go out.
                    // The local id and the server's message_id (0 when absent) go with it.
                    if (rtmMesaageControll != null && rtmClient != null) {
                        rtmMesaageControll!!.sendPeerMessage(
                            anchorId.toString(), it.json, rtmClient!!, it.fileName, it.duration,
                            it.local_message_id, it.data?.message_id ?: 0L
                        )
                    } else {
                        // Without RTM, the charged message is reported as failed, with its JSON,
                        // file, duration and local id, so that it can be resent.
                        RxBus.post(RxEvents.SendFail(it.json, it.fileName, it.duration, it.local_message_id))
                    }
                }
                // Nothing is sent and no SendFail is posted here, so the message is not shown as
                // failed; the payment page opens with isShow false.
                HttpCode.INSUFFICIENT.code ->
                    launchActivity(GooglePayActivity::class.java, Bundle().apply { putBoolean("isShow", false) })
                else -> toastShort(this, it.message)
            }
        })

        findViewById<ImageView>(R.id.chat_call).setOnClickListener {
            // Set before the request, so a NewCallData event that arrives before the callData
            // reply is still handled.
            calling = true
            viewModel.call(anchorId, 1)
            showLoadingDialog()
        }
        viewModel.callData.observe(this, Observer {
            // Only a failed call request clears calling; after a success it stays set until
            // NewCallData arrives.
            if (it.errorCode != HttpCode.SUCCESS.code) {
                calling = false
                if (it.errorCode == HttpCode.INSUFFICIENT.code) {
                    launchActivity(InsuffcientActivity::class.java, Bundle().apply { putInt("anchorId", anchorId) })
                } else {
                    toastShort(this, it.message)
                }
            }
            // The loading dialog from the call button is dismissed after both success and failure.
            dismissLoadingDialog()
        })
        subscribeEvent(RxBus.receive(RxEvents.NewCallData::class.java).subscribe {
            val data = it.newCallBean.data
            // Ignored unless this screen started a call; clearing calling means only the first
            // such event acts.
            if (calling && data != null) {
                calling = false
                val bundle = Bundle()
                // A call_id of 0 opens the payment page with isShow true; any other id opens the
                // invite screen with the whole bean.
                if (data.call_id == 0) {
                    bundle.putBoolean("isShow", true)
                    launchActivity(GooglePayActivity::class.java, bundle)
                } else {
                    bundle.putSerializable("newCallBean", it.newCallBean)
                    bundle.putBoolean("isHunting", false)
                    launchActivity(CallInviteActivity::class.java, bundle)
                }
            }
        })

        viewModel.agoraTokenData.observe(this, Observer {
            // A fetched token goes straight to initRtm; a failed fetch leaves RTM unset.
            if (it.errorCode == HttpCode.SUCCESS.code && it.data != null) initRtm(it.data.rtm_token)
        })
        // A stored token is used directly; a blank one is fetched first.
        if (AppPreferences.getInstance().agoraToken.isBlank()) {
            viewModel.loadAgoraTokenData()
        } else {
            initRtm(AppPreferences.getInstance().agoraToken)
        }
        viewModel.getDetailsData(anchorId)
        viewModel.loadUserData()
    }

    private fun initRtm(rtmToken: String) {
        // Without an agora id no client is made, so sends end up in the SendFail branch.
        if (AppPreferences.getInstance().agoraId.isBlank()) return
        // Any earlier client is released before it is replaced, so a second initRtm leaves only
        // one client held.
        rtmClient?.release()
        rtmMesaageControll = RtmMesaageControll()
        rtmClient = rtmMesaageControll!!.init(this, AppPreferences.getInstance().agoraId, true, 0)
        rtmMesaageControll!!.loginRtm(rtmClient!!, rtmToken)
    }

    private fun sendText() {
        val text = findViewById<EditText>(R.id.chat_input).text.toString()
        // Blank text, including text of only spaces, sends nothing.
        if (text.isBlank()) return
        // Text has no gift, media, file or duration, and a message_id of 0 marks it as new.
        sendToMessage(text, MessageType.TEXT.type, 0, "", "", 0, 0)
    }

    /**
     * Builds the RTM payload and has chat/message charge it; the msgDurationData observer sends it.
     * message_id is the local id of a failed row being resent (0 for a new message). A picture or
     * voice message whose upload failed (blank mediaid) is shown as failed at once.
     */
    fun sendToMessage(
        content: String,
        type: Int,
        giftId: Int,
        mediaid: String,
        fileName: String,
        duration: Long,
        message_id: Long
    ) {
        val user = userData?.data
        val profile = user?.profile
        if (user == null || profile == null) {
            // The input is not cleared on this path, so the same text can be sent again once the
            // user data has loaded.
            viewModel.loadUserData()
            return
        }
        val message = ChatRoomResponse().apply {
            // The device id serves as the message uuid, which the charge request also receives.
            this.uuid = DeviceIdUtil.getDeviceId(this@ChatActivity)
            this.giftid = giftId
            this.senderid = user.id.toString()
            this.senderhead = profile.head
            this.sendernickname = profile.nickname
            this.senderrole = UserRole.USER.role
            this.sendergender = profile.gender
            this.senderage = profile.age
            this.messagetype = type
            this.message = content
            this.mediaid = mediaid
            this.message_issave = false
            // Milliseconds held as a Double; the charge request gets it converted back to Long.
            this.sendtime = System.currentTimeMillis().toDouble()
            this.can_call_back = false
        }
        // This JSON string is built once, and it is what RTM sends or what SendFail reports.
        val json = Gson().toJson(message)
        // For example, a picture whose upload returned no media id is reported as failed here, and
        // no charge request is made.
        if (type != MessageType.TEXT.type && mediaid.isBlank()) {
            RxBus.post(RxEvents.SendFail(json, fileName, duration, message_id))
            return
        }
        // type is passed in two parameter positions; message_id lets the success branch remove the
        // failed row this message replaces.
        viewModel.postMsgDurationData(
            anchorId, type, message.uuid, mediaid, content, message.senderid,
            message.sendtime.toLong(), message.senderhead, message.senderrole, type,
            message.sendernickname, message.senderage, message.sendergender, false,
            json, fileName, duration, message_id
        )
        // Only text clears the input, and only once the charge request has been made.
        if (type == MessageType.TEXT.type) findViewById<EditText>(R.id.chat_input).setText("")
    }

    /** Sends a failed row again under its own id, uploading its file first when it has no media id. */
    private fun resend(msg: MessageResponse) {
        // A null content or path becomes an empty string, which counts as blank below.
        val content = msg.content ?: ""
        val path = msg.file_path ?: ""
        when (msg.message_type) {
            // A text row is resent as it is, keeping its message_id.
            MessageType.TEXT.type -> sendToMessage(content, msg.message_type, 0, "", "", 0, msg.message_id)
            MessageType.IMAGE.type, MessageType.AUDIO.type -> {
                // For picture and voice rows, content holds the media id, so a non-blank one skips
                // the upload; msg.audio supplies the duration.
                if (content.isNotBlank()) {
                    sendToMessage(content, msg.message_type, 0, content, path, msg.audio, msg.message_id)
                } else if (rtmMesaageControll != null && rtmClient != null) {
                    if (msg.message_type == MessageType.IMAGE.type) {
                        rtmMesaageControll!!.upLoadImage(path, rtmClient!!, this, msg.message_id)
                    } else {
                        rtmMesaageControll!!.upLoadFile(path, rtmClient!!, msg.audio, msg.message_id)
                    }
                }
            }
        }
    }

    fun selectPicture() {
        // The chosen photo comes back through onActivityResult under PICTURE_REQUEST.
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
            .setFileProviderAuthority("com.ixveren.livechat_hookup_random_holla.fileprovider")
            .setPuzzleMenu(false).setCleanMenu(false).start(PICTURE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, cancelled picks and results without data are ignored.
        if (requestCode != PICTURE_REQUEST || resultCode != RESULT_OK || data == null) return
        val photos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
        if (photos.isNullOrEmpty()) return
        // Only the first selected photo is sent.
        val photo = photos[0]
        // Scales the photo to fit 720 by 1280 at JPEG quality 80 and writes it to the app's
        // external pictures folder, named by a millisecond timestamp.
        val image = CompressHelper.Builder(this)
            .setMaxWidth(720.0f)
            .setMaxHeight(1280.0f)
            .setQuality(80)
            .setFileName(System.currentTimeMillis().toString() + ".jpg")
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath)
            .build()
            .compressToFile(File(photo.path))
        if (rtmMesaageControll != null && rtmClient != null) {
            // An id of 0 marks a new message; without RTM the compressed file is made but nothing
            // is uploaded.
            rtmMesaageControll!!.upLoadImage(image.absolutePath, rtmClient!!, this, 0)
        }
    }

    override fun onDestroy() {
        // super.onDestroy disposes this screen's RxBus subscriptions before the cleanup below
        // runs.
        super.onDestroy()
        // Removing the entry stops the companion map owners from holding on to this finished
        // activity.
        RecordCallback.owners.remove(recordPermissionConsumer)
        recordAPI.release()
        playerAPI?.release()
        rtmClient?.release()
        // RecentFragment rebuilds its list and unread counts after the messages were read here.
        RxBus.post(RxEvents.UpdateMessageList())
    }

    companion object {
        /**
         * Tells the album's result apart from other activity results.
         */
        private const val PICTURE_REQUEST = 102
    }
}

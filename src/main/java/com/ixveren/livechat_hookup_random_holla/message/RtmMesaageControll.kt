/*
 * Wraps an RTM client for one-to-one chat: creating it, logging in, sending peer text, uploading
 * images and files, and storing incoming peer messages with their media. No call returns its
 * outcome; each asynchronous callback posts an RxBus event (SendSuccess, SendFail,
 * UploadImageSuccess, UploadFileSuccess, RefreshUI and others) instead. Incoming text flows
 * through onMessageReceived, then isSentByPeer, then doMessage and doRecent, then saveMessage.
 * saveMessage stores text and gift rows at once and passes image and audio rows to downImage or
 * downAudio, which store them only when the download ends. The class keeps no fields, so the
 * client returned by init must be passed into every later call.
 */
package com.ixveren.livechat_hookup_random_holla.message

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Environment
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmRequestId
import io.agora.rtm.SendMessageOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class RtmMesaageControll {

    /**
     * The listener captures isReceve and anchor_id. With isReceve true, every message that passes
     * the sender check is stored. With false, a message whose sender equals anchor_id is posted as
     * VideoMessage and never stored, and all others are stored. Any exception while creating the
     * client is rethrown as RuntimeException, so callers get either a client or a throw.
     */
    fun init(mContext: Context?, appId: String?, isReceve: Boolean, anchor_id: Int): RtmClient {

        // Declared before createInstance so the listener can reach it through rtmClient!!; it must
        // be assigned before the first message arrives.
        var rtmClient: RtmClient? = null
        try {
            rtmClient = RtmClient.createInstance(mContext, appId,
                object : RtmClientListener {

                // Connection, presence and token events are ignored here, so nothing reacts to a
                // dropped link or an expired token.
                override fun onConnectionStateChanged(p0: Int, p1: Int) {

                }

                override fun onPeersOnlineStatusChanged(p0: MutableMap<String, Int>?) {

                }

                override fun onTokenExpired() {

                }

                // The text must be a JSON ChatRoomResponse; image and audio arrive as a mediaid
                // inside this text, not through the file and image callbacks below.
                override fun onMessageReceived(rtmMessage: RtmMessage, peerID: String) {
                    val msg = rtmMessage.text
                    // Drops a message whose JSON senderid differs from the peer that delivered it,
                    // so a sender cannot pose as someone else in the stored rows.
                    if (!isSentByPeer(msg, peerID)) {
                        LogUtil.d("RTM message sender does not match peer: $peerID")
                        return
                    }
                    // Posted before the rows are built, so subscribers see the raw JSON text even
                    // for types that saveMessage later discards.
                    RxBus.post(RxEvents.ReciveNotify(msg))
                    val messageBean = doMessage(msg)
                    // Throws if init was given a null context.
                    val recentBean = doRecent(msg, mContext!!)
                    if (isReceve) {
                        saveMessage(messageBean, recentBean, rtmClient!!, mContext)
                    } else {
                        // Example: anchor_id 42 and senderid 42 post VideoMessage; senderid 43
                        // falls through to saveMessage.
                        if (messageBean.user_id == anchor_id) {
                            RxBus.post(RxEvents.VideoMessage(messageBean))
                        } else {
                            saveMessage(messageBean, recentBean, rtmClient!!, mContext)
                        }
                    }
                }

                // File and image messages sent natively are ignored; no row is stored for them.
                override fun onFileMessageReceivedFromPeer(p0: RtmFileMessage?, p1: String?) {

                }

                override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

                }

                override fun onImageMessageReceivedFromPeer(p0: RtmImageMessage?, p1: String?) {

                }

                override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

                }

            })
            return rtmClient!!
        } catch (e: Exception) {
            LogUtil.d("RTM SDK init fatal error!")
            throw RuntimeException("You need to check the RTM init process.")
        }
    }

    /**
     * Returns true only when the text parses and its senderid equals the peer ID read as a Long.
     * Example: senderid 123 with peer "123" gives true; peer "abc" gives null from toLongOrNull
     * and so false. Malformed JSON, a null result or any exception gives false.
     */
    private fun isSentByPeer(msg: String?, peerID: String?): Boolean {
        return try {
            val response = Gson().fromJson(msg, ChatRoomResponse::class.java)
            response != null && response.senderid.toLong() == peerID?.toLongOrNull()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The RTM user id is the numeric userId from AppPreferences, which peers must put in senderid
     * for isSentByPeer to pass. Success and failure are only logged, so callers receive no event
     * either way.
     */
    fun loginRtm(rtmClient: RtmClient, token: String) {
        rtmClient.login(
            token,
            AppPreferences.instance.userId.toString(),
            object : ResultCallback<Void> {
                override fun onSuccess(p0: Void?) {
                    LogUtil.d("login success!")
                }

                override fun onFailure(p0: ErrorInfo?) {
                    LogUtil.d("login failure!")
                }
            })
    }

    /**
     * The content is sent unchanged as the message text, so it must be the JSON that peers parse
     * in doMessage. With offline messaging enabled, a peer who is offline receives it later. A
     * success event carries message_id, while a failure event carries local_message_id instead.
     */
    fun sendPeerMessage(
        id: String?,
        content: String?,
        rtmClient: RtmClient,
        fileName: String,
        duration: Long,
        local_message_id: Long,
        message_id: Long
    ) {

        // The message is created by this client, so it must be sent through the same client.
        val message = rtmClient.createMessage()
        message.text = content
        val option = SendMessageOptions()
        option.enableOfflineMessaging = true
        rtmClient.sendMessageToPeer(
            id,
            message,
            option,
            object : ResultCallback<Void> {
                override fun onSuccess(vo: Void?) {
                    RxBus.post(
                        RxEvents.SendSuccess(
                            message_id,
                            content!!,
                            fileName,
                            duration
                        )
                    )
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    LogUtil.i("/////errorInfo:" + errorInfo!!.errorCode)
                    // Error code 4 is still reported as a successful send
                    if (errorInfo.errorCode == 4) {
                        RxBus.post(
                            RxEvents.SendSuccess(
                                message_id,
                                content!!,
                                fileName,
                                duration
                            )
                        )
                    } else {
                        RxBus.post(
                            RxEvents.SendFail(
                                content!!,
                                fileName,
                                duration,
                                local_message_id
                            )
                        )
                    }
                }

            },
        )
    }

    /**
     * A null or blank file name does nothing and posts no event. On success, the width and height
     * are set only on the returned message object, which is not sent from here. A failure posts
     * the same success event with an empty media id, so subscribers must treat an empty id as
     * failure.
     */
    fun upLoadImage(
        fileName: String?,
        rtmClient: RtmClient,
        context: Context,
        message_id: Long
    ) {
        if (!fileName.isNullOrBlank()) {
            rtmClient.createImageMessageByUploading(
                fileName,
                RtmRequestId(),
                object : ResultCallback<RtmImageMessage?> {
                    override fun onSuccess(vo: RtmImageMessage?) {
                        vo!!.width = 133
                        vo.height = 163
                        RxBus.post(RxEvents.UploadImageSuccess(vo.mediaId, fileName, message_id))
                    }

                    override fun onFailure(errorInfo: ErrorInfo?) {
                        RxBus.post(RxEvents.UploadImageSuccess("", fileName, message_id))
                    }

                })
        }
    }

    /**
     * Same flow as upLoadImage, passing duration through. A failure also posts UploadFileSuccess,
     * with an empty media id.
     */
    fun upLoadFile(
        fileName: String?,
        rtmClient: RtmClient,
        duration: Long,
        message_id: Long
    ) {
        if (!fileName.isNullOrBlank()) {
            rtmClient.createFileMessageByUploading(
                fileName,
                RtmRequestId(),
                object : ResultCallback<RtmFileMessage> {
                    override fun onSuccess(vo: RtmFileMessage) {
                        val mediaId = vo.mediaId
                        RxBus.post(
                            RxEvents.UploadFileSuccess(
                                mediaId,
                                fileName,
                                duration,
                                message_id
                            )
                        )
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        RxBus.post(
                            RxEvents.UploadFileSuccess(
                                "",
                                fileName,
                                duration,
                                message_id
                            )
                        )
                    }

                })
        }
    }

    /**
     * Downloads into memory, decodes the bytes, writes a PNG through saveBitmap and stores the row
     * either way; file_path is set only when a path came back. RefreshUI is posted only when
     * isReceve is true. Only exceptions thrown while starting the download become a
     * RuntimeException; callback failures do not throw.
     */
    fun downImage(
        mediaId: String?,
        rtmClient: RtmClient,
        messageResponse: MessageResponse,
        isReceve: Boolean,
        mContext: Context?
    ) {
        try {
            rtmClient.downloadMediaToMemory(
                mediaId,
                RtmRequestId(),
                object : ResultCallback<ByteArray> {
                    override fun onSuccess(vo: ByteArray) {
                        // decodeByteArray returns null for bytes that are not a supported image.
                        val bitmap = BitmapFactory.decodeByteArray(vo, 0, vo.size)
                        // Bytes that decode to no bitmap give no path, like a failed write.
                        val imagePath = if (bitmap != null) saveBitmap(bitmap, mContext) else ""
                        if (imagePath.isNotBlank()) {
                            messageResponse.file_path = imagePath
                        }
                        DBHelper.saveMessage(messageResponse)
                        if (isReceve) {
                            RxBus.post(RxEvents.RefreshUI())
                        }
                        LogUtil.i("////messageBean:" + Gson().toJson(messageResponse))

                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        // A failed download still stores the row, without a file path.
                        DBHelper.saveMessage(messageResponse)
                        if (isReceve) {
                            RxBus.post(RxEvents.RefreshUI())
                        }
                    }

                }
            )
        } catch (e: Exception) {
            LogUtil.d("RTM down init fatal error!")
            throw RuntimeException("RTM down init fatal error!")
        }
    }

    /**
     * The downloaded bytes go to saveFile, and the stored duration is read from the written file.
     * When saveFile returns null (no context, no external dir or a write error), the row is
     * neither stored nor refreshed. When the download itself fails, the row is still stored.
     */
    fun downAudio(
        mediaId: String?,
        rtmClient: RtmClient,
        messageResponse: MessageResponse,
        isReceve: Boolean,
        mContext: Context?
    ) {
        rtmClient.downloadMediaToMemory(
            mediaId,
            RtmRequestId(),
            object : ResultCallback<ByteArray> {
                override fun onSuccess(vo: ByteArray) {
                    val filePath = saveFile(vo, mContext)
                    if (filePath != null) {
                        if(filePath.isNotBlank()){
                            // MediaPlayer reports the duration in milliseconds; it is 0 if the
                            // file cannot be prepared.
                            messageResponse.audio = getAudioFileVoiceTime(filePath)
                            messageResponse.file_path = filePath
                        }
                        DBHelper.saveMessage(messageResponse)
                        if (isReceve) {
                            RxBus.post(RxEvents.RefreshUI())
                        }
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    LogUtil.i("/////errorInfo4:" + errorInfo.errorCode)
                    // A failed download still stores the row, without a file path or duration.
                    DBHelper.saveMessage(messageResponse)
                    if (isReceve) {
                        RxBus.post(RxEvents.RefreshUI())
                    }
                }

            })
    }

    /**
     * Builds the stored row for an incoming message, marked as coming and read. The content
     * depends on the type: text for TEXT, the media id for IMAGE and AUDIO, and the gift id for
     * GIFT. Any other type leaves content unset. Throws on text that is not valid JSON or has no
     * numeric senderid.
     */
    fun doMessage(msg:String): MessageResponse {
        val response = Gson().fromJson(msg, ChatRoomResponse::class.java)
        val senderId = response.senderid.toLong()
        val userId = AppPreferences.instance.userId
        // Example: time 1000, senderid 5 and userId 7 give message_id 1012.
        val messageId = System.currentTimeMillis() + senderId + userId
        val messageResponse = MessageResponse()
        messageResponse.audio = 0L
        messageResponse.isComing = 1
        messageResponse.message_type = response.messagetype
        messageResponse.user_id = response.senderid.toInt()
        messageResponse.picture = response.senderhead
        messageResponse.read = 1
        messageResponse.message_id = messageId
        // Joins the digits rather than adding them. Example: senderid 12 and userId 345 give
        // room_id 12345. A joined string beyond Long range throws NumberFormatException.
        messageResponse.room_id = (response.senderid.toString()+ AppPreferences.instance.userId.toString()).toLong()
        messageResponse.mediaid = response.mediaid
        if (messageResponse.message_type == MessageType.TEXT.type) {
            messageResponse.content = response.message
        } else if (messageResponse.message_type == MessageType.IMAGE.type) {
            messageResponse.content = response.mediaid
        } else if (messageResponse.message_type == MessageType.AUDIO.type) {
            messageResponse.content = response.mediaid

        } else if (messageResponse.message_type == MessageType.GIFT.type) {
            messageResponse.content = response.giftid.toString()
        }

        return messageResponse
    }

    /**
     * Builds the conversation-list row for the same message: the text itself for TEXT, or a
     * localized label for IMAGE, AUDIO and GIFT. It is marked unread so it counts toward the
     * unread total. Any other type leaves content unset.
     */
    fun doRecent(msg: String,context: Context): RecentResponse {
        val response = Gson().fromJson(msg, ChatRoomResponse::class.java)
        val senderId = response.senderid.toLong()
        val userId = AppPreferences.instance.userId
        // Computed with its own currentTimeMillis call, so it can differ from the message row's id
        // by the milliseconds elapsed between the two calls.
        val messageId = System.currentTimeMillis() + senderId + userId
        val recentResponse = RecentResponse()
        recentResponse.auto = null
        if (response.messagetype == MessageType.TEXT.type) {
            recentResponse.content = response.message
        } else if (response.messagetype == MessageType.IMAGE.type) {
            recentResponse.content = context.getString(R.string.image_msg)
        } else if (response.messagetype == MessageType.AUDIO.type) {
            recentResponse.content = context.getString(R.string.voice_msg)
        } else if (response.messagetype == MessageType.GIFT.type) {
            recentResponse.content = context.getString(R.string.received_a_gift)
        }

        recentResponse.isComing = 1
        recentResponse.message_type = response.messagetype
        recentResponse.user_id = response.senderid.toInt()
        recentResponse.picture = response.senderhead
        recentResponse.read = 0
        recentResponse.message_id = messageId
        recentResponse.room_id = (response.senderid.toString()+ AppPreferences.instance.userId.toString()).toLong()
        recentResponse.name = response.sendernickname
        // sendtime is in milliseconds; the list stores seconds, like the sender's own row.
        recentResponse.time = (response.sendtime / 1000).toLong()
        return recentResponse
    }

    /**
     * Text and gift rows are stored synchronously, while image and audio rows are stored later in
     * the download callbacks with isReceve true, which posts a second RefreshUI. Any other type
     * returns early, so no recent row and no events are posted. The recent row and both events go
     * out before media downloads finish.
     */
    fun saveMessage(messageResponse: MessageResponse, recentResponse: RecentResponse, rtmClient: RtmClient, mContext: Context?) {
        if (messageResponse.message_type == MessageType.TEXT.type) {
            DBHelper.saveMessage(messageResponse)
        } else if (messageResponse.message_type == MessageType.IMAGE.type) {
            downImage(messageResponse.mediaid, rtmClient, messageResponse, true, mContext)
        } else if (messageResponse.message_type == MessageType.AUDIO.type) {
            downAudio(messageResponse.mediaid, rtmClient, messageResponse, true, mContext)
        } else if (messageResponse.message_type == MessageType.GIFT.type) {
            DBHelper.saveMessage(messageResponse)
        } else {
            return
        }
        DBHelper.saveRecent(recentResponse)
        RxBus.post(RxEvents.UpdateMessageNum())
        RxBus.post(RxEvents.RefreshUI())
    }

    /**
     * Writes a PNG named by the current millisecond into the app's external Pictures directory and
     * returns its absolute path. A null context or an IO error returns an empty path. Two bitmaps
     * saved within the same millisecond share one name, so the second overwrites the first.
     */
    fun saveBitmap(bmp: Bitmap, mContext: Context?): String {
        if (mContext != null) {
            val fileName = System.currentTimeMillis().toString() + ".png"

            // 应用专属子目录 Pictures
            val saveDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

            try {
                if (!saveDir.exists())
                    saveDir.mkdirs()

                val file = File(saveDir, fileName)
                val fileOutputStream = FileOutputStream(file)

                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                val path = file.absolutePath

                // The path is taken before the stream is closed; an exception in between skips
                // close and returns an empty path.
                fileOutputStream.flush()
                fileOutputStream.close()
                return path
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return ""
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
        } else {
            return ""
        }
    }

    /**
     * Overwrites the single file temp.pcm in the external storage root on every call and plays it.
     * start returns at once and playback runs asynchronously. IO errors are printed and nothing
     * plays, while other exceptions propagate to the caller.
     */
    fun playWav(byteWav: ByteArray) {
        val saveDir = Environment.getExternalStorageDirectory().toString() + File.separator

        val fileDir = File(saveDir)
        try {
            if (!fileDir.exists())
                fileDir.mkdirs()

            val fileFile = File(fileDir, "temp.pcm")

            if (!fileFile.exists())
                fileFile.createNewFile()

            FileOutputStream(fileFile).use { fos ->
                fos.write(byteWav)
                fos.flush()
            }

            val mp = MediaPlayer()
            // The player keeps its own copy of the descriptor, so the stream closes at once.
            FileInputStream(fileFile).use { mp.setDataSource(it.fd) }
            mp.prepare()

            mp.duration

            // Released once it has played.
            mp.setOnCompletionListener { it.release() }
            mp.start()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the absolute path of a new file named by the current millisecond with an .mp3
     * suffix, whatever the bytes contain. Returns null when the context is null, the external
     * Music directory is unavailable, or the write fails.
     */
    fun saveFile(byteWav: ByteArray, mContext: Context?): String? {
        if (mContext != null){
            val saveDir = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            if (saveDir != null) {
                try {
                    if (!saveDir.exists())
                        saveDir.mkdirs()

                    val fileFile = File(saveDir, System.currentTimeMillis().toString()+".mp3")

                    if (!fileFile.exists())
                        fileFile.createNewFile()

                    // Closed also when the write fails.
                    FileOutputStream(fileFile).use { fos ->
                        fos.write(byteWav)
                        fos.flush()
                    }

                    return fileFile.absolutePath

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return null
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                }
            }else{
                return null
            }
        }else{
            return null
        }
    }
    /**
     * Returns the length in milliseconds, or 0 for a null or empty path or when the data source or
     * prepare throws IOException.
     */
    fun getAudioFileVoiceTime(filePath: String?): Long {
        var duration: Long = 0
        if (!filePath.isNullOrEmpty()) {
            val retr = MediaPlayer()
            try {
                retr.setDataSource(filePath)
                retr.prepare()
                duration = retr.duration.toLong()
            } catch (ex: IOException) {
                LogUtil.i(ex.message)
            }

            // Runs on both the success and the IOException path, so the player is released each
            // time.
            retr.stop()
            retr.reset()
            retr.release()
        }
        return duration
    }
    /**
     * Builds and stores an unread TEXT recent row for a message from a service account, and
     * returns it. The time is stored as given, unlike doRecent, which divides sendtime by 1000.
     * The room_id and message_id follow the same concatenation and sum rules as doMessage, with
     * server_id in place of senderid.
     */
    fun setServerData(msg:String?,server_id:Int,server_head:String,server_name:String,time:Long): RecentResponse {
        val messageId = System.currentTimeMillis() + server_id + AppPreferences.instance.userId
        val recentResponse = RecentResponse()
        recentResponse.auto = null
        recentResponse.content = msg
        recentResponse.isComing = 1
        recentResponse.message_type = MessageType.TEXT.type
        recentResponse.user_id = server_id
        recentResponse.picture = server_head
        recentResponse.read = 0
        recentResponse.message_id = messageId
        recentResponse.room_id = (server_id.toString()+ AppPreferences.instance.userId.toString()).toLong()
        recentResponse.name = server_name
        recentResponse.time =  time
        DBHelper.saveRecent(recentResponse)
        return recentResponse
    }
}

// The other party of a chat, for the start program (`say`) and the tests: an anchor's phone, an RTM client of the
// stand-in logged in under the anchor's id, that sends the user text messages as the app itself sends them.
package host

import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Anchor [id]'s phone, its profile as the backend stand-in has it; made once the app has its RTM app id (from init). */
class AnchorPhone(val id: Int) : RtmListener() {
    /**
     * Fetches the backend's control/state once, at construction, and keeps the one user whose id
     * matches. `single` throws when no user or several users match, so an unknown anchor id fails
     * here, before any client is made.
     */
    private val profile = Phone.backend("control/state").getAsJsonObject("data").getAsJsonArray("users")
        .map { it.asJsonObject }.single { it.get("id").asInt == id }
    /**
     * Read once from the profile. Host prints it when reporting a say.
     */
    val nickname: String = profile.get("nickname").asString
    /** The messages the user sent this anchor. */
    val got = CopyOnWriteArrayList<ChatRoomResponse>()
    /**
     * Built from the messaging app id the app keeps in its preferences, so it can only be made
     * after the app has stored that id. This object is the client's own listener. Login runs under
     * the anchor's id as the user id. Phone.close releases the client.
     */
    val client: RtmClient = RtmClient.createInstance(RuntimeEnvironment.getApplication(), AppPreferences.getInstance().agoraId, this)
        .also { it.login("anchor-token", id.toString(), null) }

    /** Sends the user [text] (offline keeping on): true when the user's RTM client took it, false when it is kept for its next sign-in. */
    fun say(text: String, secondsAgo: Long = 0): Boolean {
        // Builds the message in the same ChatRoomResponse shape the app parses, with every sender
        // field taken from the profile, so the user's client treats it as an ordinary text message
        // from this anchor.
        val json = Gson().toJson(ChatRoomResponse().apply {
            uuid = "anchor-$id"
            senderid = id.toString()
            senderhead = profile.get("head").asString
            sendernickname = nickname
            senderrole = profile.get("role").asInt
            sendergender = profile.get("gender").asInt
            senderage = profile.get("age").asInt
            messagetype = MessageType.TEXT.type
            message = text
            mediaid = ""
            // Backdates the send time. For example, secondsAgo = 90 gives now minus 90 000 ms,
            // stored as a double.
            sendtime = (System.currentTimeMillis() - secondsAgo * 1000).toDouble()
        })
        // The send result arrives through a callback. The future turns it into a blocking answer
        // for say's caller.
        val taken = CompletableFuture<Boolean>()
        // Addressed to the user id the app has stored. With offline messaging enabled, the server
        // may keep a message for a user who is not signed in, and that is reported as false.
        client.sendMessageToPeer(AppPreferences.getInstance().userId.toString(), client.createMessage(json),
            SendMessageOptions().apply { enableOfflineMessaging = true }, object : ResultCallback<Void> {
                override fun onSuccess(v: Void?) { taken.complete(true) }
                override fun onFailure(e: ErrorInfo?) { taken.complete(false) }
            })
        // Waits at most 5 seconds. If no callback has come by then, get throws TimeoutException
        // instead of returning.
        return taken.get(5, TimeUnit.SECONDS)
    }

    override fun onMessageReceived(message: RtmMessage, peerId: String) {
        // Records only messages whose peer is the app's current user. A copy-on-write list lets
        // readers iterate while callbacks add to it.
        if (peerId == AppPreferences.getInstance().userId.toString()) got.add(Gson().fromJson(message.text, ChatRoomResponse::class.java))
    }
}

/** An RTM client's listener that lets every event pass. */
open class RtmListener : RtmClientListener {
    /**
     * Every callback does nothing, so a subclass overrides only the events it needs, as
     * AnchorPhone does for onMessageReceived.
     */
    override fun onMessageReceived(message: RtmMessage, peerId: String) {}
    override fun onConnectionStateChanged(state: Int, reason: Int) {}
    override fun onImageMessageReceivedFromPeer(message: RtmImageMessage, peerId: String) {}
    override fun onFileMessageReceivedFromPeer(message: RtmFileMessage, peerId: String) {}
    override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {}
    override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {}
    override fun onTokenExpired() {}
    override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>) {}
}

/*
 * Keeps a WebSocket connection alive from a sticky Android service and turns each incoming JSON
 * text frame into an RxBus event chosen by its event_code field. A start request tears down any
 * earlier client, builds a new SocketClient from the URL in AppPreferences, connects it on a
 * background thread, and schedules two repeating main-thread tasks: a 10-second heartbeat that
 * pings or reconnects, and a 4-hour task that posts a token-refresh event. Bound components get
 * the service through the binder and call sendMsg to write frames. closeConnect is the shared
 * teardown that nulls the client and cancels the scheduled tasks.
 */
package com.ixveren.livechat_hookup_random_holla.socket

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BalanceUpdateResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ConnectSocketResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiveGiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.HangUpResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchToUserResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import java.net.URI
import org.java_websocket.WebSocket
import org.java_websocket.enums.ReadyState
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

class WebSocketClientService : Service() {
    /**
     * Shared by the handler tasks, the background connect threads and sendMsg; it is null between
     * closeConnect and the next initSocketClient.
     */
    var client: SocketClient? = null
    var wakeLock: PowerManager.WakeLock? = null//申明电源锁
    private val mBinder: JWebSocketClientBinder = JWebSocketClientBinder()
    /**
     * Handler() binds to the looper of the constructing thread, which for a service is the main
     * thread, so heartbeat runs execute there.
     */
    internal val mHandler = Handler()

    private fun acquireWakeLock() {
        // Created and acquired once per service instance; later starts reuse the held lock, and
        // onDestroy releases it.
        if (null == wakeLock) {
            val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "PostLocationService"
            )
            // Acquired without a timeout, so the CPU stays awake until onDestroy releases it.
            wakeLock?.acquire()
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Runs on every start request: the previous client and its heartbeat and token loops are closed
     * before a new client is built.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Closing first removes the earlier heartbeat and token callbacks, so repeated start
        // requests do not stack duplicate loops.
        closeConnect()
        initSocketClient()
        //开启心跳检测
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        agoraHandler.postDelayed(agoraRunnable, AGORA_BEAT_RATE)

        acquireWakeLock()
        // With START_STICKY the system may recreate the service and call this again with a null
        // intent, which is why the intent is nullable and unused.
        return START_STICKY
    }

    override fun onDestroy() {
        closeConnect()
        wakeLock?.release()
        super.onDestroy()
    }

    /**
     * 初始化websocket连接
     */
    internal fun initSocketClient() {
        LogUtil.i("/////发送几次3333" + AppPreferences.getInstance().socketUrl)
        val uri = URI.create(AppPreferences.getInstance().socketUrl)
        // The anonymous subclass only customises message handling; the open, ping and pong
        // overrides defer to SocketClient.
        client = object : SocketClient(uri) {

            override fun onOpen(handshakedata: ServerHandshake) {
                super.onOpen(handshakedata)
            }

            override fun onMessage(message: String) {
                Log.e("JWebSocketClientService", "收到的消息：$message")
                // 解析获得的Data数据
                if (message.isBlank()) {
                    return
                }
                // A non-blank string that is not valid JSON makes this constructor throw inside
                // the socket callback.
                val jsonData = JSONObject(message)
                // optInt yields 0 when the key is missing, so a message without event_code is
                // handled by the client-id branch.
                val data_event_code = jsonData.optInt("event_code")
                LogUtil.i("/////message:$message")
                //0 首次绑定的时候返回一个client_id
                when (data_event_code) {
                    0 -> {
                        val connectData =
                            Gson().fromJson(message, ConnectSocketResponse::class.java)
                        // The client_id is passed on through RxBus as BindData.
                        RxBus.post(RxEvents.BindData(connectData.data.client_id))
                        LogUtil.i("/////发送几次:$message")
                    }
                    101 -> {
                        val newCallData =
                            Gson().fromJson(message, NewCallResponse::class.java)
                        if (newCallData.data != null) {
                            // A null direction returns from onMessage without posting anything.
                            val direction = newCallData.data?.direction ?: return
                            // Direction 0 posts NewCallData only; any other value, for example 1,
                            // first brings the app's launch activity forward and then posts
                            // InCallData.
                            if (direction == 0) {
                                RxBus.post(RxEvents.NewCallData(newCallData))
                            } else {
                                // Launched from the service context, not from an activity.
                                var intent = packageManager.getLaunchIntentForPackage(packageName)
                                startActivity(intent)
                                RxBus.post(RxEvents.InCallData(newCallData))
                            }
                        }
                    }
                    102 -> {
                        val answerData =
                            Gson().fromJson(message, AnswerResponse::class.java)
                        RxBus.post(RxEvents.AnswerData(answerData))
                    }
                    103 -> {
                        val hangupData =
                            Gson().fromJson(message, HangUpResponse::class.java)
                        RxBus.post(RxEvents.HangUpData(hangupData))
                    }
                    105 -> {
                        val giveGiftData =
                            Gson().fromJson(message, GiveGiftResponse::class.java)
                        RxBus.post(RxEvents.GiveGift(giveGiftData))
                    }
                    200 -> {
                        val balanceUpdate =
                            Gson().fromJson(message, BalanceUpdateResponse::class.java)
                        // A balance change posts two events: a bare UpdateAmount and one carrying
                        // the parsed balance data.
                        RxBus.post(RxEvents.UpdateAmount())
                        RxBus.post(RxEvents.UpdateBalanceData(balanceUpdate))
                    }
                    311 -> {
                        val matchToUserResponse = Gson().fromJson(
                            message, MatchToUserResponse::class.java
                        )
                        RxBus.post(RxEvents.MatchToUserInfo(matchToUserResponse))
                    }
                    // These two codes carry no parsed payload; only the event type is posted.
                    312 -> {
                        RxBus.post(RxEvents.OtherAgree())
                    }
                    313 -> {
                        RxBus.post(RxEvents.OtherRefuse())
                    }
                    else -> {
                    }
                }
            }

            override fun onWebsocketPong(conn: WebSocket?, f: Framedata?) {
                super.onWebsocketPong(conn, f)
            }

            override fun onWebsocketPing(conn: WebSocket?, f: Framedata?) {
                super.onWebsocketPing(conn, f)
            }
        }
        // Connecting happens on a separate thread because connectBlocking waits for the handshake.
        connect()
    }

    /**
     * 连接websocket
     */
    private fun connect() {
        object : Thread() {
            override fun run() {
                if (client == null) {
                    return
                }
                //connectBlocking多出一个等待操作，会先连接再发送，否则未连接发送会报错
                if (!client!!.isOpen && client!!.readyState == ReadyState.NOT_YET_CONNECTED) {
                    try {
                        client!!.connectBlocking()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }

                } else if (client!!.readyState == ReadyState.CLOSING || client!!.readyState == ReadyState.CLOSED) {
                    client!!.reconnect()
                }
            }
        }.start()
    }

    fun sendMsg(msg: String) {
        if (null != client) {
            Log.e("JWebSocketClientService", "发送的消息：$msg")
            client!!.send(msg)
        }
    }

    private fun closeConnect() {
        try {
            if (null != client) {
                // The heartbeat is unscheduled only when a client existed; the token task is
                // removed below in either case.
                client!!.close()
                mHandler.removeCallbacks(heartBeatRunnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even if close throws, so the field is always cleared before a new client is
            // built.
            client = null
        }
        agoraHandler.removeCallbacks(agoraRunnable)
    }

    /**
     * 启动心跳包，每隔 HEART_BEAT_RATE 毫秒发送一次心跳包
     */
    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            if (client != null) {
                // A closed client is reconnected instead of pinged; the reconnect runs on its own
                // thread.
                if (client!!.isClosed) {
                    reconnectWs()
                } else {
                    try {
                        // Sends both a protocol ping frame and a text "ping" message; send
                        // failures are swallowed so the loop keeps running.
                        client!!.sendPing()
                        sendMsg("ping")
                    } catch (e: Exception) {

                    }
                }
            } else {
                //如果client已为空，重新初始化连接
                client = null
                initSocketClient()
            }
            // Rescheduling last keeps the loop going even after reconnectWs removed the pending
            // callback, leaving exactly one run queued every 10,000 ms.
            mHandler.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    internal fun reconnectWs() {
        // When called from the heartbeat, this removal precedes the heartbeat's own repost, so no
        // second copy is queued.
        mHandler.removeCallbacks(heartBeatRunnable)
        object : Thread() {
            override fun run() {
                try {
                    //重连
                    Log.e("JWebSocketClientService", "开启重连")
                    // reconnectBlocking blocks only this worker thread until the new handshake
                    // finishes or fails.
                    client?.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    inner class JWebSocketClientBinder : Binder() {
        /**
         * Returns the service object itself, so a bound component calls its methods directly
         * within the same process.
         */
        val service: WebSocketClientService
            get() = this@WebSocketClientService
    }

    companion object {
        /**
         * Not read by any shown code.
         */
        private val GRAY_SERVICE_ID = 1001

        //可以根据websocket心跳频率进行更改
        private val HEART_BEAT_RATE:Long = 10 * 1000

        /**
         * 4 × 3,600,000 ms = 14,400,000 ms, or four hours between token requests.
         */
        private val AGORA_BEAT_RATE:Long = 4 * (60 * 60 *1000)
    }

    /**
     * Initialised with the service object, before any lifecycle callback, so onStartCommand and
     * closeConnect can use it although it is declared below them.
     */
    private val agoraHandler = Handler()
    private val agoraRunnable = object : Runnable {
        override fun run() {
            //每隔4小时去拿的agora的token
            RxBus.post(RxEvents.GetAgoraToken())
            // Reposts itself, so after the first run at four hours it fires every four hours until
            // closeConnect removes it.
            agoraHandler.postDelayed(this, AGORA_BEAT_RATE)
        }
    }
}

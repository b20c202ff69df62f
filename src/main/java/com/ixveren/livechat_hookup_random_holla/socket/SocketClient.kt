/*
 * Wraps the Java-WebSocket client so that every connection event is written to LogUtil under the
 * tag "SocketClient". Each callback here only logs, so a subclass that overrides one must do its
 * own handling.
 */
package com.ixveren.livechat_hookup_random_holla.socket

import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * The app's websocket client. WebSocketClientService subclasses it and reads the frames in onMessage.
 */
open class SocketClient(serverUri: URI) : WebSocketClient(serverUri) {

    override fun onOpen(handshakedata: ServerHandshake) {
        // uri is the server address given to the constructor.
        LogUtil.i("SocketClient", "open: $uri")
    }

    override fun onMessage(message: String) {
        LogUtil.i("SocketClient", message)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        // reason may be null, and remote tells whether the other side closed the connection.
        LogUtil.i("SocketClient", "closed: $code $reason remote=$remote")
    }

    override fun onError(ex: Exception?) {
        LogUtil.w("SocketClient", "error: $ex")
    }
}

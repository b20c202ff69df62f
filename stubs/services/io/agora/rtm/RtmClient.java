// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
// Peer messages go between the clients of this process, by the user id each logged in with; messages for a
// peer that is not logged in are kept (when offline messaging is on) and delivered at its next login.
// Uploaded files are kept in memory by media id. Callbacks run on one background thread, as in the SDK.
package io.agora.rtm;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {
    private static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    private static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    private static final int ERR_NOT_INITIALIZED = 101;
    private static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
    private static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
    private static final int PEER_MESSAGE_ERR_INVALID_USERID = 6;
    private static final int PEER_MESSAGE_ERR_INVALID_MESSAGE = 7;
    private static final int PEER_MESSAGE_ERR_NOT_LOGGED_IN = 102;
    private static final int MEDIA_ERR_FAILURE = 1;

    // All guarded by RtmClient.class.
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();
    private static final Map<String, List<Object[]>> OFFLINE = new HashMap<>(); // peer -> {message, sender}
    private static final Map<String, byte[]> MEDIA = new HashMap<>();

    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-callbacks");
        t.setDaemon(true);
        return t;
    });

    private final RtmClientListener listener;
    private String userId;
    private boolean released;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        if (appId == null || appId.trim().isEmpty()) throw new IllegalArgumentException("invalid app id");
        return new RtmClient(listener);
    }

    /** Any token is taken (it can't be checked here); a later login under the same id replaces this one. */
    public void login(String token, String uid, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (released) {
                fail(callback, ERR_NOT_INITIALIZED, "client released");
                return;
            }
            if (uid == null || uid.trim().isEmpty() || uid.length() > 64) {
                fail(callback, LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
                return;
            }
            if (userId != null) {
                fail(callback, LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            RtmClient older = ONLINE.put(uid, this);
            // The replaced client gets no notice and its listener hears nothing; the SDK reports
            // the remote login through onConnectionStateChanged.
            if (older != null) older.userId = null;
            userId = uid;
            if (callback != null) CALLBACKS.execute(() -> callback.onSuccess(null));
            List<Object[]> kept = OFFLINE.remove(uid);
            if (kept != null) for (Object[] m : kept) deliver(this, (RtmMessage) m[0], (String) m[1]);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            goOffline();
            // Reports success even when the client was not logged in or is released, whereas the
            // SDK fails such a logout.
            if (callback != null) CALLBACKS.execute(() -> callback.onSuccess(null));
        }
    }

    public void release() {
        synchronized (RtmClient.class) {
            goOffline();
            released = true;
        }
    }

    private void goOffline() {
        if (userId != null && ONLINE.get(userId) == this) ONLINE.remove(userId);
        userId = null;
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (released || userId == null) {
                fail(callback, PEER_MESSAGE_ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (peerId == null || peerId.trim().isEmpty()) {
                fail(callback, PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                return;
            }
            if (message == null) {
                fail(callback, PEER_MESSAGE_ERR_INVALID_MESSAGE, "no message");
                return;
            }
            // No size limit is checked here, while the SDK rejects a peer message over 32 KB.
            RtmMessage copy = message.copy();
            RtmClient peer = ONLINE.get(peerId);
            if (peer != null) {
                deliver(peer, copy, userId);
                if (callback != null) CALLBACKS.execute(() -> callback.onSuccess(null));
            } else if (options != null && options.enableOfflineMessaging) {
                // Kept messages stay in memory with no limit on count or age until the peer logs
                // in; the SDK's server drops them after a set time.
                OFFLINE.computeIfAbsent(peerId, k -> new ArrayList<>()).add(new Object[]{copy, userId});
                fail(callback, PEER_MESSAGE_ERR_CACHED_BY_SERVER, "peer offline, message kept for it");
            } else {
                fail(callback, PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer offline");
            }
        }
    }

    private static void deliver(RtmClient to, RtmMessage m, String from) {
        final RtmClientListener l = to.listener;
        if (l == null) return;
        CALLBACKS.execute(() -> {
            if (m instanceof RtmImageMessage) l.onImageMessageReceivedFromPeer((RtmImageMessage) m, from);
            else if (m instanceof RtmFileMessage) l.onFileMessageReceivedFromPeer((RtmFileMessage) m, from);
            else l.onMessageReceived(m, from);
        });
    }

    /**
     * The requestId is never filled in and no upload progress is reported, so nothing can be
     * cancelled, unlike the SDK, which sets the id for tracking and cancelling the upload.
     */
    public void createImageMessageByUploading(String filePath, RtmRequestId requestId,
                                              ResultCallback<RtmImageMessage> callback) {
        CALLBACKS.execute(() -> {
            byte[] bytes = read(filePath, callback);
            if (bytes == null) return;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            callback.onSuccess(new RtmImageMessage(store(bytes), Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)));
        });
    }

    public void createFileMessageByUploading(String filePath, RtmRequestId requestId,
                                             ResultCallback<RtmFileMessage> callback) {
        CALLBACKS.execute(() -> {
            byte[] bytes = read(filePath, callback);
            if (bytes != null) callback.onSuccess(new RtmFileMessage(store(bytes)));
        });
    }

    public void downloadMediaToMemory(String mediaId, RtmRequestId requestId, ResultCallback<byte[]> callback) {
        CALLBACKS.execute(() -> {
            byte[] bytes;
            synchronized (RtmClient.class) {
                bytes = mediaId == null ? null : MEDIA.get(mediaId);
            }
            if (bytes == null) callback.onFailure(new ErrorInfo(MEDIA_ERR_FAILURE, "no media " + mediaId));
            else callback.onSuccess(bytes.clone());
        });
    }

    private static byte[] read(String filePath, ResultCallback<?> callback) {
        try {
            return Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            callback.onFailure(new ErrorInfo(MEDIA_ERR_FAILURE, "can't read " + filePath + ": " + e));
            return null;
        }
    }

    private static String store(byte[] bytes) {
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (RtmClient.class) {
            MEDIA.put(id, bytes);
        }
        return id;
    }

    private static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) CALLBACKS.execute(() -> callback.onFailure(new ErrorInfo(code, description)));
    }
}

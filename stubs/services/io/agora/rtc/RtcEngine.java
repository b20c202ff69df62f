// Stand-in for the Agora RTC SDK (not served here): only the members this app calls, written from its callers.
// Engines of this process meet in channels by name: joining, video and leaving are reported to the others
// in the same channel, on a background thread as the SDK does. No media is captured or sent.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int USER_OFFLINE_QUIT = 0;

    // Live engines, guarded by RtcEngine.class like every engine's state.
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-events");
        t.setDaemon(true);
        return t;
    });

    private final IRtcEngineEventHandler handler;
    private boolean destroyed;
    private boolean videoEnabled;
    private boolean localVideo = true;
    private boolean frontCamera = true;
    private VideoEncoderConfiguration config;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private String channel;
    private int uid;
    private long joinedAt;
    // Engines whose first video frame this engine has reported as decoded.
    private final Set<RtcEngine> decoded = new HashSet<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (appId == null || appId.trim().isEmpty()) throw new IllegalArgumentException("invalid app id");
        RtcEngine engine = new RtcEngine(handler);
        ENGINES.add(engine);
        return engine;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The SDK keeps one engine per process; here several may live (a test or the backend plays the other
     * side with its own). Releases the engines that are out of a channel (the app leaves before it
     * destroys); if every engine is in a channel, the newest one leaves and is released.
     */
    public static synchronized void destroy() {
        List<RtcEngine> gone = new ArrayList<>();
        for (RtcEngine e : ENGINES) if (e.channel == null) gone.add(e);
        if (gone.isEmpty() && !ENGINES.isEmpty()) gone.add(ENGINES.get(ENGINES.size() - 1));
        for (RtcEngine e : gone) {
            e.leave();
            e.destroyed = true;
            ENGINES.remove(e);
        }
    }

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            videoEnabled = true;
            showVideo();
            return 0;
        }
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localVideo = enabled;
            showVideo();
            return 0;
        }
    }

    /**
     * Only flips a flag that nothing reads: no camera is opened here, whereas the SDK switches
     * between front and rear capture.
     */
    public int switchCamera() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            frontCamera = !frontCamera;
            return 0;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            this.config = config;
            return 0;
        }
    }

    /**
     * The canvas is only kept; nothing is ever drawn into its view, unlike the SDK, which renders
     * the local preview there.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localCanvas = canvas;
            return 0;
        }
    }

    /**
     * Kept by uid until leave; nothing renders into the view here, while the SDK draws that user's
     * video in it.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            remoteCanvases.put(canvas.uid, canvas);
            return 0;
        }
    }

    /**
     * The token is never checked, so any or none joins; the SDK rejects an invalid or expired
     * token for a project that uses them.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
            if (channel != null) return ERR_JOIN_CHANNEL_REJECTED;
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            joinedAt = System.nanoTime();
            final String joined = channel;
            final int self = uid;
            // Elapsed is always 0 here; the SDK reports the time since joinChannel was called.
            post(this, h -> h.onJoinChannelSuccess(joined, self, 0));
            for (RtcEngine peer : peers()) {
                final int peerUid = peer.uid;
                post(this, h -> h.onUserJoined(peerUid, 0));
                final int elapsed = peer.elapsed();
                post(peer, h -> h.onUserJoined(self, elapsed));
            }
            showVideo();
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            leave();
            return 0;
        }
    }

    private void leave() {
        if (channel == null) return;
        final int self = uid;
        for (RtcEngine peer : peers()) {
            peer.decoded.remove(this);
            post(peer, h -> h.onUserOffline(self, USER_OFFLINE_QUIT));
        }
        channel = null;
        decoded.clear();
        remoteCanvases.clear();
    }

    // Reports each first frame once per pair: this engine's video to its peers and theirs to it.
    private void showVideo() {
        if (channel == null) return;
        for (RtcEngine peer : peers()) {
            frame(this, peer);
            frame(peer, this);
        }
    }

    private static void frame(RtcEngine sender, RtcEngine receiver) {
        if (!sender.videoEnabled || !sender.localVideo || receiver.decoded.contains(sender)) return;
        receiver.decoded.add(sender);
        VideoEncoderConfiguration.VideoDimensions d = sender.config != null
                ? sender.config.dimensions : VideoEncoderConfiguration.VD_640x360;
        boolean portrait = sender.config != null && sender.config.orientationMode
                == VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        // The reported size is the sender's configured dimensions, or 640x360 without a config,
        // not that of a decoded frame as in the SDK.
        final int w = portrait ? Math.min(d.width, d.height) : d.width;
        final int h = portrait ? Math.max(d.width, d.height) : d.height;
        final int from = sender.uid;
        final int elapsed = receiver.elapsed();
        post(receiver, x -> x.onFirstRemoteVideoDecoded(from, w, h, elapsed));
    }

    private List<RtcEngine> peers() {
        List<RtcEngine> list = new ArrayList<>();
        for (RtcEngine e : ENGINES) if (e != this && channel.equals(e.channel)) list.add(e);
        return list;
    }

    private int elapsed() {
        return (int) ((System.nanoTime() - joinedAt) / 1_000_000L);
    }

    private interface Event {
        void on(IRtcEngineEventHandler handler);
    }

    private static void post(RtcEngine target, Event event) {
        final IRtcEngineEventHandler h = target.handler;
        if (h != null) EVENTS.execute(() -> event.on(h));
    }
}

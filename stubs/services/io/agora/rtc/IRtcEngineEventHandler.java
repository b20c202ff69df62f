// Stand-in for the Agora RTC SDK (not served here): only the members this app calls, written from its callers.
package io.agora.rtc;

/** Engine events; RtcEngine calls them on its own background thread. */
public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
}

// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

public class SendMessageOptions {
    /** When the peer is offline, keep the message for its next login (reported as error code 4). */
    public boolean enableOfflineMessaging;
}

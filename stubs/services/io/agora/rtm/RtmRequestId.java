// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

/** Passed to media uploads and downloads; the app never reads it back. */
public class RtmRequestId {
    public RtmRequestId() {}
}

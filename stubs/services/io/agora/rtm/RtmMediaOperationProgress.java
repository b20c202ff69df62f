// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

/** Only a parameter type of RtmClientListener's progress callbacks, which the app leaves empty. */
public class RtmMediaOperationProgress {
    RtmMediaOperationProgress() {}
}

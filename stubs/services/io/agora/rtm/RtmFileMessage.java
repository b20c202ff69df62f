// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

/** A message naming a file kept by RtmClient's media store under mediaId. */
public class RtmFileMessage extends RtmMessage {
    private final String mediaId;

    RtmFileMessage(String mediaId) {
        super(null);
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    @Override
    RtmMessage copy() {
        RtmFileMessage m = new RtmFileMessage(mediaId);
        m.setText(getText());
        return m;
    }
}

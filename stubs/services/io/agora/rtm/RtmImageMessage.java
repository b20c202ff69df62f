// Stand-in for the Agora RTM SDK 1.4 (not served here): only the members this app calls, written from its callers.
package io.agora.rtm;

/** An uploaded picture: mediaId in RtmClient's media store, size from the decoded image. */
public class RtmImageMessage extends RtmFileMessage {
    private int width;
    private int height;

    RtmImageMessage(String mediaId, int width, int height) {
        super(mediaId);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    RtmMessage copy() {
        RtmImageMessage m = new RtmImageMessage(getMediaId(), width, height);
        m.setText(getText());
        return m;
    }
}

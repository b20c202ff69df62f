/*
 * Does not extend BaseResponse, since it is a peer message body rather than a backend answer. With
 * no name annotations, each field name is taken as its JSON key exactly as written. sendtime is a
 * double, so a fractional time survives parsing.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** The JSON payload of one RTM peer message. */
public class ChatRoomResponse implements Serializable {
    public String uuid;
    public int giftid;
    public String senderid;
    public String senderhead;
    public String sendernickname;
    public int senderrole;
    public int sendergender;
    public int senderage;
    public int messagetype;
    public String message;
    public String mediaid;
    public boolean message_issave;
    public double sendtime;
    public boolean can_call_back;

    public int getMessagetype() {
        return messagetype;
    }
}

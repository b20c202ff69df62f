package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.Objects;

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
    public String filename;
    public int callid;

    public ChatRoomResponse() {
    }

    public ChatRoomResponse(String sendernickname, String filename, int messagetype, String senderhead, int callid,
                            String message, String mediaid, boolean message_issave, double sendtime, String senderid,
                            int senderrole, int sendergender, int senderage, boolean can_call_back, int giftid) {
        this.sendernickname = sendernickname;
        this.filename = filename;
        this.messagetype = messagetype;
        this.senderhead = senderhead;
        this.callid = callid;
        this.message = message;
        this.mediaid = mediaid;
        this.message_issave = message_issave;
        this.sendtime = sendtime;
        this.senderid = senderid;
        this.senderrole = senderrole;
        this.sendergender = sendergender;
        this.senderage = senderage;
        this.can_call_back = can_call_back;
        this.giftid = giftid;
    }

    public int getMessagetype() {
        return messagetype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatRoomResponse)) return false;
        ChatRoomResponse that = (ChatRoomResponse) o;
        return giftid == that.giftid && senderrole == that.senderrole && sendergender == that.sendergender
                && senderage == that.senderage && messagetype == that.messagetype
                && message_issave == that.message_issave && Double.compare(sendtime, that.sendtime) == 0
                && can_call_back == that.can_call_back && callid == that.callid
                && Objects.equals(uuid, that.uuid) && Objects.equals(senderid, that.senderid)
                && Objects.equals(senderhead, that.senderhead) && Objects.equals(sendernickname, that.sendernickname)
                && Objects.equals(message, that.message) && Objects.equals(mediaid, that.mediaid)
                && Objects.equals(filename, that.filename);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, giftid, senderid, senderhead, sendernickname, senderrole, sendergender, senderage,
                messagetype, message, mediaid, message_issave, sendtime, can_call_back, filename, callid);
    }
}

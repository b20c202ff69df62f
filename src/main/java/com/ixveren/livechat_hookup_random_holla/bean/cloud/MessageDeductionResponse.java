/*
 * Carries the server's message_id for a charged message together with fields filled locally. One
 * object thus links the sent JSON payload, its file name and duration, and the local id to the
 * server's id.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Answer of chat/message (the charge for one message); json, fileName, duration and local_message_id are set by the caller. */
public class MessageDeductionResponse extends BaseResponse {
    public Data data;
    public String json;
    public String fileName;
    public long duration;
    public long local_message_id;

    public static class Data implements Serializable {
        public long message_id;
    }
}

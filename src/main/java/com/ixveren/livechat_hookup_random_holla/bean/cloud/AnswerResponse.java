/*
 * channel_token and channel_id arrive as strings, while call_id is an int, the same id type used
 * by HangUpResponse and NewCallResponse.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Answer of call/answer and socket event 102: the channel to join. */
public class AnswerResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public String aaid;
        public String channel_token;
        public int call_id;
        public String channel_id;
    }
}

package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 105: the peer of the call sent a gift. */
public class GiveGiftResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int gift_id;
        public String other_user_head;
        public String other_user_nickname;
        public int message_id;
    }
}

/*
 * Maps a settings answer whose data gives agora_app_id, a feedback flag and a MatchPrice block
 * with one int price per choice.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

public class IniResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public String agora_app_id;
        /**
         * A primitive, so an answer without the key reads as false.
         */
        public boolean feedback;
        public MatchPrice match_price;

        public boolean isFeedback() {
            return feedback;
        }

        /** Price per minute of a random match by wanted gender. */
        public static class MatchPrice implements Serializable {
            public int both;
            public int female;
            public int male;
        }
    }
}

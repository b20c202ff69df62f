/*
 * Maps a spending history. Each entry of data.expends has its kind, a long occurred_on, an int
 * amount and an optional biz block holding gift_token and a Comment. Comment.rating is an int
 * here, while AnchorDetailResponse keeps rating as a double.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of user/expends: biz_code 1 recharge, 2 call, 3 message, 4 reward, 5 check-in. */
public class ExpeneseRecordResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Expends> expends;

        public static class Expends implements Serializable {
            public int biz_code;
            public long occurred_on;
            public int amount;
            public Biz biz;

            public static class Biz implements Serializable {
                public int gift_token;
                public Comment comment;

                public static class Comment implements Serializable {
                    public int rating;
                }
            }
        }
    }
}

/*
 * Maps a balance push. data.balance holds the new total, and data.biz gives the cause, whether
 * hunting is finished and, optionally, a recharge offer. The offer has its content text, channel
 * gid, token amount, price string and product code.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 200: the balance changed; biz type 2 is a hunting (match) call. */
public class BalanceUpdateResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int balance;
        public Biz biz;

        public static class Biz implements Serializable {
            public int type;
            public boolean hunting_finished;
            /**
             * Has no initializer, so it is null whenever the push carries no offer.
             */
            public NotifyRecharge notify_recharge;

            public boolean isHunting_finished() {
                return hunting_finished;
            }

            public static class NotifyRecharge implements Serializable {
                public String content;
                public Recharge recharge;

                public static class Recharge implements Serializable {
                    public int gid;
                    public int token_amount;
                    public String price;
                    public String code;
                }
            }
        }
    }
}

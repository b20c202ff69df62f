/*
 * Maps the account answer into data: id, balance, email, three flags, a Profile and an Activity
 * block with two offers. Only buy and is_online have getters; is_draw_new is read through its
 * field.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.Map;

/** Answer of GET user: the signed-in user's account, profile and offers. */
public class UserInfoResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int id;
        public int balance;
        public String email;
        public boolean is_draw_new;
        public boolean buy;
        public boolean is_online;
        public Profile profile;
        public Activity activity;

        public boolean isBuy() {
            return buy;
        }

        public boolean isIs_online() {
            return is_online;
        }

        public static class Profile implements Serializable {
            public String head;
            public String nickname;
            public int age;
            public int gender;
            public String mood;
            /**
             * Values are typed Object, so they keep whatever type the deserializer produced and
             * need a type check before use.
             */
            public Map<String, Object> settings;
            public Attrs attrs;

            public static class Attrs implements Serializable {
                public String height;
                public String weight;
                public String body_type;
                public String belong;
            }
        }

        public static class Activity implements Serializable {
            /**
             * Either offer stays null when the answer leaves it out, so check before reading
             * token_amount.
             */
            public NewUserDrawToken new_user_draw_token;
            public FirstRecharge first_recharge;

            public static class NewUserDrawToken implements Serializable {
                public int token_amount;
            }

            public static class FirstRecharge implements Serializable {
                public int token_amount;
                /**
                 * Prices are doubles here, while StoreResponse and BalanceUpdateResponse keep
                 * their prices as strings.
                 */
                public double original_price;
                public double price;
                public String code;
            }
        }
    }
}

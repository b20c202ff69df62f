/*
 * Maps the block list answer: each entry of data.blacks gives a blocked person's id, blocked_at
 * and a short profile. blocked_at is a long; this class doesn't fix its time unit.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class BlackListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Blacks> blacks;

        public static class Blacks implements Serializable {
            public int id;
            public long blocked_at;
            public Profile profile;

            public static class Profile implements Serializable {
                public String head;
                public String nickname;
                public int age;
            }
        }
    }
}

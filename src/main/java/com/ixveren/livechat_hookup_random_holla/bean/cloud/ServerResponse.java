/*
 * data holds the account's int id and a Profile with head and nickname; both objects stay null if
 * the answer omits them.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Answer of GET support: the customer service account. */
public class ServerResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int id;
        public Profile profile;

        public static class Profile implements Serializable {
            public String head;
            public String nickname;
        }
    }
}

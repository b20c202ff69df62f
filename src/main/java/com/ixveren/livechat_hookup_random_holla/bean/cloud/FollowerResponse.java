/*
 * Maps a follower list. Each entry of data.followers has an id, a long followed_at and a head and
 * nickname profile. It has the same shape as FollowingResponse but its own nested classes, so the
 * two types don't mix.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class FollowerResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Followers> followers;

        public static class Followers implements Serializable {
            public int id;
            public long followed_at;
            public Profile profile;

            public static class Profile implements Serializable {
                public String head;
                public String nickname;
            }
        }
    }
}

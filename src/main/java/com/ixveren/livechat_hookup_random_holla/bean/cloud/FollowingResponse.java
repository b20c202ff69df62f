/*
 * Maps a following list. Each entry of data.followings has an id, a long followed_at and a
 * profile. It has the same shape as FollowerResponse but separate nested classes, so the two types
 * don't mix.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class FollowingResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Followings> followings;

        public static class Followings implements Serializable {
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

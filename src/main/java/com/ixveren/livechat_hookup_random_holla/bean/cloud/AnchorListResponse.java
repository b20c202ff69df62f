/*
 * Maps a list answer whose data.anchors holds one summary per anchor: id, busy and online flags,
 * top, a short profile with location, and the price. These are slimmer copies of
 * AnchorDetailResponse's shapes, declared as separate nested classes, so an entry here can't be
 * assigned to a detail type even where the fields match.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class AnchorListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Anchors> anchors;

        public static class Anchors implements Serializable {
            public int id;
            public boolean is_busy;
            public boolean is_online;
            public int top;
            public Profile profile;
            public Anchor anchor;

            public static class Profile implements Serializable {
                public String head;
                public String nickname;
                public int age;
                public Location location;

                public static class Location implements Serializable {
                    public String country;
                    public String country_code;
                }
            }

            public static class Anchor implements Serializable {
                public int price;
            }
        }
    }
}

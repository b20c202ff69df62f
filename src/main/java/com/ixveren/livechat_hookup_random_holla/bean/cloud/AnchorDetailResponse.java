/*
 * Mirrors the nested JSON of a profile answer. data carries the id, role, photo list, presence
 * flags, a Profile with location and attributes, and an Anchor block with price, rating and styled
 * tags. Every nested class implements Serializable, as the envelope does.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of user/detail: one anchor's (or user's) profile. */
public class AnchorDetailResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int id;
        public int role;
        /**
         * Has no initializer, so it stays null unless the answer fills it; check for null before
         * iterating.
         */
        public List<String> photos;
        public Profile profile;
        /**
         * Being primitives, these flags can't be null, so an answer that omits a key can't be told
         * apart from one that sends false.
         */
        public boolean is_online;
        public boolean is_busy;
        public boolean is_following;
        public Anchor anchor;

        /**
         * These getters only return the public fields; they serve code that reads the flags
         * through JavaBeans-style boolean accessors.
         */
        public boolean isIs_online() {
            return is_online;
        }

        public boolean isIs_busy() {
            return is_busy;
        }

        public boolean isIs_following() {
            return is_following;
        }

        public static class Profile implements Serializable {
            public String head;
            public String nickname;
            public int age;
            public int gender;
            public Location location;
            public String mood;
            public Attrs attrs;

            public static class Location implements Serializable {
                public String country;
                public String country_code;
            }

            public static class Attrs implements Serializable {
                /**
                 * Height, weight and the other attributes are kept as the raw strings the server
                 * sent, not as numbers.
                 */
                public String height;
                public String weight;
                public String belong;
                public String body_type;
                public String constellation;
            }
        }

        public static class Anchor implements Serializable {
            public int price;
            public Comment comment;
            public List<Tags> tags;

            public static class Comment implements Serializable {
                /**
                 * rating is a double here but an int in ExpeneseRecordResponse's Comment, so the
                 * two can't share handling without a conversion.
                 */
                public double rating;
            }

            public static class Tags implements Serializable {
                public String name;
                /**
                 * Each tag carries its own background colour as a raw string under
                 * style.background_color.
                 */
                public Style style;

                public static class Style implements Serializable {
                    public String background_color;
                }
            }
        }
    }
}

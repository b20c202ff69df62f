/*
 * Maps the match-found push: data carries an id, the need_confirm and auto_call flags, and the
 * peer's id and head. Both flags are primitives, so a push without them reads as false.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 311: a match was found. */
public class MatchToUserResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int id;
        public boolean need_confirm;
        public boolean auto_call;
        public OtherPeople other_people;

        public boolean isNeed_confirm() {
            return need_confirm;
        }

        public boolean isAuto_call() {
            return auto_call;
        }

        public static class OtherPeople implements Serializable {
            public int id;
            public Profile profile;

            public static class Profile implements Serializable {
                public String head;
            }
        }
    }
}

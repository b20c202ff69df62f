/*
 * Maps a call history answer. Each entry of data.calls identifies the other person by id only, in
 * other_people, and carries the head and nickname separately, under user.profile. Building one row
 * therefore needs both objects, and either may be null if the answer leaves it out.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class CallRecordResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Calls> calls;

        public static class Calls implements Serializable {
            public OtherPeople other_people;
            public User user;

            public static class OtherPeople implements Serializable {
                public int id;
            }

            public static class User implements Serializable {
                public Profile profile;

                public static class Profile implements Serializable {
                    public String head;
                    public String nickname;
                }
            }
        }
    }
}

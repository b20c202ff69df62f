/*
 * Maps a match history. Each entry of data.matches holds only the other person's id and head,
 * nested as other_people.profile.head. Showing a row's picture needs other_people and profile to
 * be non-null, and neither has a default.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class MatchRecordListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Matches> matches;

        public static class Matches implements Serializable {
            public OtherPeople other_people;

            public static class OtherPeople implements Serializable {
                public int id;
                public Profile profile;

                public static class Profile implements Serializable {
                    public String head;
                }
            }
        }
    }
}

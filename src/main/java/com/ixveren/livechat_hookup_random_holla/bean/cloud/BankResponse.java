/*
 * Maps a ranking answer as a list of rows, each with an id, a score, a head and nickname profile,
 * and an optional other person. OtherPeople reuses Rank's Profile class, so both people in a row
 * expose the same two fields.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.List;

/** Answer of rank: a ranking; other_people is the partner in the lover ranking. */
public class BankResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public List<Rank> rank;

        public static class Rank implements Serializable {
            public int id;
            public int score;
            public Profile profile;
            /**
             * Stays null for rows that carry no partner object.
             */
            public OtherPeople other_people;

            public static class Profile implements Serializable {
                public String head;
                public String nickname;
            }

            public static class OtherPeople implements Serializable {
                public int id;
                public Profile profile;
            }
        }
    }
}

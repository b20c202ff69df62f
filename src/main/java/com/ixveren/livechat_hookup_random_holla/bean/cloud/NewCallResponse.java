/*
 * Maps a call-start push: data gives direction, call_id, an int type and the peer's id, nickname
 * and head. direction is a boxed Integer, so it is null when the push omits it, and unboxing it in
 * Java then throws.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 101: a call starts; direction 0 outgoing, other incoming; call_id 0 means no balance. */
public class NewCallResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public Integer direction;
        public int call_id;
        public int type;
        public OtherPeople other_people;

        public static class OtherPeople implements Serializable {
            public int id;
            public String nickname;
            public String head;
        }
    }
}

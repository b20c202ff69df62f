/*
 * Maps a socket event whose data carries client_id, a string rather than the int ids used
 * elsewhere.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 0: the connection's client id. */
public class ConnectSocketResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public String client_id;
    }
}

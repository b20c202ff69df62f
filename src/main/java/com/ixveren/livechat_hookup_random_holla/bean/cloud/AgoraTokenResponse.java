/*
 * Maps a backend answer whose data object holds one RTM token string.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

public class AgoraTokenResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public String rtm_token;
    }
}

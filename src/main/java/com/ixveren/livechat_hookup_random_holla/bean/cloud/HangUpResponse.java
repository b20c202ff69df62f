/*
 * data.call_id names the call that ended, matching the call_id in NewCallResponse and
 * AnswerResponse.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Socket event 103: a call was hung up. */
public class HangUpResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int call_id;
    }
}

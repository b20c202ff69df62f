/*
 * Maps a charge answer whose data holds link, success and failed strings. The caller copies its
 * request values onto the answer, so the handler still has the purchase it belongs to.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Answer of a charge; gid, code, receipt, saveEvent and repeat are set by the caller from its request. */
public class RechargeMoneyResponse extends BaseResponse {
    public Data data;
    public int gid;
    public String code;
    public String receipt;
    public boolean saveEvent;
    public boolean repeat;

    public boolean isSaveEvent() {
        return saveEvent;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public static class Data implements Serializable {
        public String link;
        public String success;
        public String failed;
    }
}

/*
 * Maps the envelope plus data.count; data stays null if the answer has no data object.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** How many anchors are online. */
public class AnchorNumResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public int count;
    }
}

/*
 * Adds one string field to the shared errorCode/message envelope.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

/** Answer of activity/apply; type is set by the caller to the joined activity's name. */
public class ActivityResponse extends BaseResponse {
    public String type;
}

/*
 * Carries nothing from the server beyond errorCode and message.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

/** position is set by the caller (the list row the request was for). */
public class DropBlackResponse extends BaseResponse {
    public int position;
}

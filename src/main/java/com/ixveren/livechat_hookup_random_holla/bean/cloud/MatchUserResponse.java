/*
 * Adds no fields; only the envelope's errorCode and message are mapped.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

public class MatchUserResponse extends BaseResponse {
}

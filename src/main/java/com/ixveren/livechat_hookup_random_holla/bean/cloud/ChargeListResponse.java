package com.ixveren.livechat_hookup_random_holla.bean.cloud;

/**
 * Declares no fields, so only errorCode and message are mapped.
 */
public class ChargeListResponse extends BaseResponse {
}

package com.ixveren.livechat_hookup_random_holla.bean.cloud;

/** Socket event 105: the peer of the call sent a gift. */
public class GiveGiftResponse extends BaseResponse {
}

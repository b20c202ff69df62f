/*
 * Mirrors the id, name, giftIcon and svagaPath fields of GiftResponse.Gifts, leaving out price.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

/** Answer of call/gift; the gift's display fields are set by the caller. */
public class SendGiftResponse extends BaseResponse {
    public int giftIcon;
    public String giftName;
    public int id;
    public String svagaPath;
}

/*
 * Each SmallTicket keeps the channel gid, user id, product code and store receipt needed to resend
 * a purchase. A freshly built holder starts with an empty list, so adding to it needs no null
 * check.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Purchases not yet confirmed by the server, kept as JSON in the preferences. */
public class RechargeSmallTicketResponse implements Serializable {
    public List<SmallTicket> smallTicket = new ArrayList<>();

    public static class SmallTicket implements Serializable {
        public int gid;
        public int user_id;
        public String code;
        public String receipt;
    }
}

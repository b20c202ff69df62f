/*
 * Stands alone, without extending BaseResponse, and mirrors MessageResponse's message fields,
 * adding name and time for a conversation row.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** One conversation of the message list; time in seconds, read is the unread count. */
public class RecentResponse implements Serializable {
    public long room_id;
    public String content;
    public int read;
    public int message_type;
    public String picture;
    public String auto;
    public int isComing;
    public int user_id;
    public long message_id;
    public String name;
    public long time;
}

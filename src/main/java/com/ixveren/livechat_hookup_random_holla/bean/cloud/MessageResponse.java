/*
 * One chat message, used both as a multi-type list item and as the stored record. getItemType
 * returns isComing as it stands, so the list layout is chosen by direction. A message whose
 * isComing was never set reports type 0.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/** One chat message as shown and stored; isComing 1 incoming, 2 sent (also the list item type). */
public class MessageResponse implements MultiItemEntity, Serializable {
    public long message_id;
    public String content;
    public int read;
    public int message_type;
    public String picture;
    /**
     * audio is a long while picture and file_path are strings; a message can carry any mix of
     * them, depending on message_type.
     */
    public long audio;
    public int isComing;
    public int user_id;
    /**
     * room_id and message_id are longs while user_id is an int; keep those widths when storing or
     * comparing them.
     */
    public long room_id;
    public String file_path;
    public String mediaid;

    @Override
    public int getItemType() {
        return isComing;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setAudio(long audio) {
        this.audio = audio;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}

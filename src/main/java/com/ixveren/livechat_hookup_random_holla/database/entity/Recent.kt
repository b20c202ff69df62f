/*
 * Room entity with one summary row per room, holding a message's fields plus the peer's user_name
 * and the record_time that the owner's list is sorted by.
 */
package com.ixveren.livechat_hookup_random_holla.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Recent(
    @PrimaryKey var room_id: Long,
    var content: String?,
    var read: Int,
    var message_type: Int,
    var picture:String?,
    var auto:String?,
    var isComing: Int,
    var user_id:Int,
    var own_user_id:Int,
    var message_id: Long,
    var user_name: String,
    var record_time: Long
)

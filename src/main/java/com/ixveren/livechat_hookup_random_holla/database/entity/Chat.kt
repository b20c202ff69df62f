package com.ixveren.livechat_hookup_random_holla.database.entity

import androidx.room.Entity

/**
 * One row per message; a room's rows share room_id.
 */
@Entity(primaryKeys = ["message_id"])
data class Chat(
    var message_id: Long,
    var content: String?,
    var read: Int,
    var message_type: Int,
    var picture: String?,
    var audio_time: Long?,
    var isComing: Int,
    var user_id:Int,
    var own_user_id: Int,
    var room_id:Long,
    var file_path:String?
)

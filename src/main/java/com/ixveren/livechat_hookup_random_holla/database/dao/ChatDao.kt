/*
 * Room data-access interface for Chat message rows: it inserts or replaces and deletes single
 * rows, reads rows filtered by owner, peer or room, and updates the read flag across a whole room.
 */
package com.ixveren.livechat_hookup_random_holla.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixveren.livechat_hookup_random_holla.database.entity.Chat

@Dao
interface ChatDao {

    /**
     * A row with the same message_id as a stored one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChat(chat: Chat)

    @Delete
    fun deleteChat(chat: Chat)

    /**
     * Returns the owner's newest 100 rows across every peer, with the highest message_id first.
     */
    @Query("select * from Chat where own_user_id = :own_user_id order by message_id desc limit 100")
    fun getAllMessages(own_user_id: Int):List<Chat>



    @Query("select * from Chat where user_id=:userId and own_user_id=:own_user_id order by message_id desc limit 100")
    fun getMessages(userId: Int,own_user_id: Int):List<Chat>

    /**
     * Returns the whole room oldest first, with no row limit, unlike the two owner queries above.
     */
    @Query("select * from Chat where room_id=:roomId order by message_id asc")
    fun getRoomMessages(roomId: Long):List<Chat>

    /**
     * Writes the same read value to every row of the room in one statement.
     */
    @Query("UPDATE Chat SET read=:read where room_id=:roomId")
    fun updateRead(roomId: Long,read: Int)


}

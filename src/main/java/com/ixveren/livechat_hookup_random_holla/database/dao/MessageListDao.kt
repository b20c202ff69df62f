/*
 * Room data-access interface for Recent rows, which are keyed by room_id and listed per owner.
 */
package com.ixveren.livechat_hookup_random_holla.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixveren.livechat_hookup_random_holla.database.entity.Recent

@Dao
interface MessageListDao {
    /**
     * Because room_id is the key, replacing on conflict keeps one row per room, overwritten by
     * each later insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecent(recent: Recent)

    @Delete
    fun deleteRecent(recent: Recent)

    /**
     * Returns the most recent record_time first, with no row limit.
     */
    @Query("select * from Recent where own_user_id = :own_user_id order by record_time desc")
    fun getRecentMessages(own_user_id: Int):List<Recent>
}

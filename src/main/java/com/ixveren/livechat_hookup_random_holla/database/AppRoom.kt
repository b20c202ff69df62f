/*
 * Declares the Room database with the Chat and Recent tables and their DAOs; Room generates the
 * implementation that DBHelper builds.
 */
package com.ixveren.livechat_hookup_random_holla.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.ixveren.livechat_hookup_random_holla.database.dao.ChatDao
import com.ixveren.livechat_hookup_random_holla.database.dao.MessageListDao
import com.ixveren.livechat_hookup_random_holla.database.entity.Chat
import com.ixveren.livechat_hookup_random_holla.database.entity.Recent

/**
 * Raising version needs a matching Migration in DBHelper's builder; exportSchema = false means no
 * schema file is written.
 */
@Database(entities = [Chat::class, Recent::class], version = 4, exportSchema = false)
abstract class AppRoom : RoomDatabase() {
    abstract fun messageDao(): ChatDao

    abstract fun recentDao(): MessageListDao
}

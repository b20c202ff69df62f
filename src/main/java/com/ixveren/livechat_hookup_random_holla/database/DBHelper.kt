/*
 * Single point of access to the local chat store: getRoom lazily builds the Room database and
 * rebuilds it whenever the kept instance has been closed. The save methods copy network beans into
 * Chat and Recent rows stamped with the logged-in user's id from AppPreferences. The read methods
 * copy rows back into beans, and getAllMessages and getRecents filter by that id. getMessages and
 * getRecents close the database when done, so the next getRoom call opens a new one. Queries are
 * allowed on the main thread, so any of these calls may block the caller.
 */
package com.ixveren.livechat_hookup_random_holla.database

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.database.entity.Chat
import com.ixveren.livechat_hookup_random_holla.database.entity.Recent
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

object DBHelper {
    /**
     * Cached instance; null until the first getRoom call.
     */
    private var room: AppRoom? = null
    fun getRoom(): AppRoom {
        if (room?.isOpen != true) { // none yet, or the kept one was closed (readers close it after use)
            // Room chains migration1To3 and then migration3To4 to take a version 1 file up to
            // version 4.
            room = Room.databaseBuilder(
                App.instance, AppRoom::class.java, "Stripchat.db"
            ).allowMainThreadQueries() // 开启在主线程里运作的权限
                .addMigrations(migration1To3, migration3To4) // 升级数据库时清空消息数据
                .build()
        }
        // Non-null here: the instance was either already open or just built.
        return room!!
    }

    // 升级数据库时清空消息数据
    private val migration1To3 = object : Migration(1, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Version 1 data is discarded rather than converted: both tables are emptied, not
            // dropped.
            database.execSQL("delete from message")
            database.execSQL("delete from recent")
        }
    }

    // Version 4 keys Chat by message_id instead of room_id, so a room keeps all its messages.
    private val migration3To4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `Chat_new` (`message_id` INTEGER NOT NULL, `content` TEXT, `read` INTEGER NOT NULL, `message_type` INTEGER NOT NULL, `picture` TEXT, `audio_time` INTEGER, `isComing` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `own_user_id` INTEGER NOT NULL, `room_id` INTEGER NOT NULL, `file_path` TEXT, PRIMARY KEY(`message_id`))")
            // SELECT * copies columns by position, so this relies on the old Chat having these
            // eleven columns in this same order. OR REPLACE keeps the last row read when two old
            // rows share a message_id.
            database.execSQL("INSERT OR REPLACE INTO `Chat_new` SELECT * FROM `Chat`")
            database.execSQL("DROP TABLE `Chat`")
            // The rename comes last, so the old data is dropped only after its copy exists.
            database.execSQL("ALTER TABLE `Chat_new` RENAME TO `Chat`")
        }
    }

    // TODO:-----------------------------聊天信息--------------------------------->///
    fun saveMessage(messageResponse: MessageResponse) {
        // Arguments are positional and must follow Chat's constructor order. own_user_id comes
        // from the current login rather than from the bean.
        val chat = Chat(
            messageResponse.message_id,
            messageResponse.content,
            messageResponse.read,
            messageResponse.message_type,
            messageResponse.picture,
            messageResponse.audio,
            messageResponse.isComing,
            messageResponse.user_id,
            AppPreferences.getInstance().userId,
            messageResponse.room_id,
            messageResponse.file_path,
        )

        getRoom().messageDao().insertChat(chat)
    }


    /**
     * 返回房间消息
     */
    fun getMessages(room_id: Long): List<MessageResponse> {
        try {
            val chats = getRoom().messageDao().getRoomMessages(room_id)
            val list: MutableList<MessageResponse> = ArrayList()
            var i = 0
            val size = chats.size
            while (i < size) {
                val chat = chats[i]
                val messageResponse = MessageResponse()
                messageResponse.read = chat.read
                messageResponse.picture = chat.picture
                messageResponse.user_id = chat.user_id
                messageResponse.message_type = chat.message_type
                messageResponse.isComing = chat.isComing
                messageResponse.content = chat.content
                // audio_time is nullable in the table; a null value throws here, the catch below
                // logs it, and the method returns an empty list.
                messageResponse.audio = chat.audio_time!!
                messageResponse.message_id = chat.message_id
                messageResponse.room_id = chat.room_id
                messageResponse.file_path = chat.file_path
                list.add(messageResponse)
                i++
            }
            return list
        } catch (e: java.lang.Exception) {
            LogUtil.i("//////游标未关闭:" + e.message)
        } finally {
            if (getRoom() != null) {
                getRoom().close()
            }
        }
        // Reached only when the catch ran.
        return emptyList()
    }

    /**
     * 返回本人所有消息  根据user_id搜索
     */
    fun getAllMessages(): MutableList<MessageResponse> {
        // Filtered by the logged-in user's id. Unlike getMessages, this method neither catches nor
        // closes, so a null audio_time propagates to the caller.
        val chats = getRoom().messageDao()
            .getAllMessages(AppPreferences.getInstance().userId)
        val list: MutableList<MessageResponse> = ArrayList()
        var i = 0
        val size = chats.size
        while (i < size) {
            val chat = chats[i]
            val messageResponse = MessageResponse()
            messageResponse.read = chat.read
            messageResponse.picture = chat.picture
            messageResponse.user_id = chat.user_id
            messageResponse.message_type = chat.message_type
            messageResponse.isComing = chat.isComing
            messageResponse.content = chat.content
            messageResponse.audio = chat.audio_time!!
            messageResponse.message_id = chat.message_id
            messageResponse.room_id = chat.room_id
            messageResponse.file_path = chat.file_path
            list.add(messageResponse)
            i++
        }
        return list
    }
    // TODO:--------------------------聊天信息--------------------------------->///


    // TODO:-----------------------------消息列表------------------------------>///
    /**
     * 保存本人的消息列表
     */
    fun saveRecent(recentResponse: RecentResponse) {
        // Stamped with the current user's id, so getRecents, which filters on it, returns only
        // this user's rows.
        val recent = Recent(
            recentResponse.room_id,
            recentResponse.content,
            recentResponse.read,
            recentResponse.message_type,
            recentResponse.picture,
            recentResponse.auto,
            recentResponse.isComing,
            recentResponse.user_id,
            AppPreferences.getInstance().userId,
            recentResponse.message_id,
            recentResponse.name,
            recentResponse.time,
        )
        getRoom().recentDao().insertRecent(recent)
    }

    fun getRecents(): ArrayList<RecentResponse>? {
        try {
            val recents = getRoom().recentDao().getRecentMessages(AppPreferences.getInstance().userId)
            val list = ArrayList<RecentResponse>()
            var i = 0
            val size = recents.size
            while (i < size) {
                val recent = recents[i]
                val recentResponse = RecentResponse()
                recentResponse.read = recent.read
                recentResponse.picture = recent.picture
                recentResponse.user_id = recent.user_id
                recentResponse.message_type = recent.message_type
                recentResponse.isComing = recent.isComing
                recentResponse.content = recent.content
                recentResponse.auto = recent.auto
                recentResponse.message_id = recent.message_id
                recentResponse.room_id = recent.room_id
                // The bean's name and time are stored in the entity as user_name and record_time.
                recentResponse.name = recent.user_name
                recentResponse.time = recent.record_time
                list.add(recentResponse)
                i++
            }
            return list
        } catch (e: Exception) {
            LogUtil.i("//////游标未关闭:" + e.message)
        } finally {
            if (getRoom() != null) {
                getRoom().close()
            }
        }
        // Failure yields null rather than an empty list as in getMessages, so callers must check
        // for it.
        return null
    }
    // TODO:--------------------------消息列表------------------------------->///


    fun updateUserRead(read: Int, room_id: Long) {
        // The DAO takes room_id first, so the arguments are swapped relative to this method's
        // parameters.
        getRoom().messageDao().updateRead(room_id, read)
    }
}

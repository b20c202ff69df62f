/*
 * Unit checks of input rules, the message and recent-chat store, and HTTP error mapping, with no
 * screens involved. Each test begins with AppTest.newProcess, so DBHelper opens this test's
 * database instead of reusing a handle from an earlier test.
 */
package com.ixveren.livechat_hookup_random_holla

import android.database.sqlite.SQLiteDatabase
import android.text.SpannableString
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.utils.DateDuritonUtil
import com.ixveren.livechat_hookup_random_holla.utils.FormatUtil
import com.ixveren.livechat_hookup_random_holla.utils.Md5Sign
import com.ixveren.livechat_hookup_random_holla.utils.NameLengthFilter
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** The rules sign-in, sign-up and chat rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun newProcess() = AppTest.newProcess()

    @Test
    fun emailAndPasswordChecks() {
        assertTrue(FormatUtil.confirmEmailLegal("ann@mail.co"))
        assertFalse(FormatUtil.confirmEmailLegal("ann@"))
        assertFalse(FormatUtil.confirmEmailLegal(""))
        // Six characters pass and five fail, so six is the shortest password accepted here.
        assertTrue(FormatUtil.confirmPasswordLegal("123456"))
        assertFalse(FormatUtil.confirmPasswordLegal("12345"))
        // Md5Sign.md5 returns the digest as 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Sign.md5("123456"))
    }

    @Test
    fun nameFilterWeighsWideCharactersTwice() {
        // A limit of 6 units, where a wide character takes two.
        val filter = NameLengthFilter(6)
        assertEquals("abcdef", filter.filter("abcdefgh", 0, 8, SpannableString(""), 0, 0).toString())
        // Two units already used leave four, so only two of the three wide characters fit.
        assertEquals("中中", filter.filter("中中中", 0, 3, SpannableString("ab"), 2, 2).toString())
        // A full field takes nothing more, and the filter returns an empty string.
        assertEquals("", filter.filter("x", 0, 1, SpannableString("abcdef"), 6, 6).toString())
        // The replaced span is freed first: six minus two, plus the two typed, is exactly six.
        assertEquals("xy", filter.filter("xy", 0, 2, SpannableString("abcdef"), 2, 4).toString()) // typed over "cd"
    }

    @Test
    fun elapsedTimeUsesTheLargestUnit() {
        val app = App.getInstance()
        // Two hours and five seconds back shows whole hours and drops the rest.
        assertEquals("2 " + app.getString(R.string.hours_ago), DateDuritonUtil().diffDate(System.currentTimeMillis() - 2 * 3600_000L - 5000, app))
        assertEquals(app.getString(R.string.just), DateDuritonUtil().diffDate(System.currentTimeMillis(), app))
    }

    @Test
    fun chatKeepsEveryMessageOfARoomInOrder() {
        AppPreferences.getInstance().userId = 7
        // Saved out of order and read back sorted by message_id.
        for (id in listOf(30L, 10L, 20L)) {
            DBHelper.saveMessage(MessageResponse().apply {
                message_id = id; room_id = 57L; content = "m$id"; audio = 0; isComing = 1; read = 1; user_id = 5
            })
        }
        // A message from another room, which must not show up in room 57's list.
        DBHelper.saveMessage(MessageResponse().apply { message_id = 40L; room_id = 67L; content = "other"; audio = 0 })
        assertSame(DBHelper.getRoom(), DBHelper.getRoom()) // the open database is kept, not one built per call
        assertEquals(listOf("m10", "m20", "m30"), DBHelper.getMessages(57L).map { it.content })
        // updateUserRead sets the read flag to the given value on every message of the room.
        DBHelper.updateUserRead(0, 57L)
        assertTrue(DBHelper.getMessages(57L).all { it.read == 0 })

        DBHelper.saveRecent(RecentResponse().apply { room_id = 57L; name = "old"; time = 100L })
        DBHelper.saveRecent(RecentResponse().apply { room_id = 67L; name = "new"; time = 200L })
        // Recents keep one row per room. This save replaces room 57's row even though its time is
        // older, and the list comes back newest first.
        DBHelper.saveRecent(RecentResponse().apply { room_id = 57L; name = "older"; time = 50L })
        assertEquals(listOf("new", "older"), DBHelper.getRecents()!!.map { it.name })
    }

    @Test
    fun httpErrorWithAPageOrNoBodyGivesTheErrorBean() { // e.g. a gateway's error page
        val vm = object : BaseViewModel() { fun bean(e: Throwable) = getErrorBean(e, BaseResponse::class.java) }
        for (body in listOf("<html><body>Bad Gateway</body></html>", "")) {
            // Neither an HTML page nor an empty body may hide the status: both give errorCode 502.
            assertEquals(502, vm.bean(HttpException(Response.error<Any>(502, body.toResponseBody("text/html".toMediaType())))).errorCode)
        }
    }

    @Test
    fun upgradeFromVersion3KeepsTheStoredMessage() {
        // Only the name is asked for here. Room opens the file on first use, so the hand-made file
        // below is the one the later read upgrades.
        val path = App.getInstance().getDatabasePath(DBHelper.getRoom().openHelper.databaseName)
        path.parentFile!!.mkdirs()
        // Writes the version 3 schema, where Chat is keyed by room_id, holding one message for
        // room 57.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL("CREATE TABLE `Chat` (`message_id` INTEGER NOT NULL, `content` TEXT, `read` INTEGER NOT NULL, `message_type` INTEGER NOT NULL, `picture` TEXT, `audio_time` INTEGER, `isComing` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `own_user_id` INTEGER NOT NULL, `room_id` INTEGER NOT NULL, `file_path` TEXT, PRIMARY KEY(`room_id`))")
            db.execSQL("CREATE TABLE `Recent` (`room_id` INTEGER NOT NULL, `content` TEXT, `read` INTEGER NOT NULL, `message_type` INTEGER NOT NULL, `picture` TEXT, `auto` TEXT, `isComing` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `own_user_id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, `user_name` TEXT NOT NULL, `record_time` INTEGER NOT NULL, PRIMARY KEY(`room_id`))")
            db.execSQL("INSERT INTO `Chat` VALUES (?, ?, 0, 1, NULL, 0, 1, 5, 7, 57, NULL)", arrayOf<Any>(11L, "kept"))
            // The version is set last, which marks the file as version 3 for Room's upgrade path.
            db.version = 3
        }
        // The message stored before the upgrade must survive it and still be found by its room.
        assertEquals(listOf("kept"), DBHelper.getMessages(57L).map { it.content })
    }
}

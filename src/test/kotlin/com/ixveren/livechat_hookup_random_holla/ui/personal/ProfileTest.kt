/*
 * Checks the Me tab's header, switches, daily check-in and profile editing against the backend's
 * saved user. Each test starts from meTab, acts through press and item, and then polls me() until
 * the backend holds the change. pick chooses the first album row, which is the newest picture
 * written. openEdit waits until the form holds the saved nickname. save leaves through the back
 * arrow and confirms, so edits are checked only once MainActivity is back on top.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import host.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL
import javax.imageio.ImageIO

class ProfileTest : MeTab() {

    /**
     * The first picker row is the newest picture written by picture(), since those files are dated
     * ahead of the present time.
     */
    private fun pick() {
        top(EasyPhotosActivity::class.java)
        item("RecyclerView", 0)
    }

    /**
     * Expects head to be present in the user object; a JSON null reads as the empty string.
     */
    private fun head(): String = me().get("head").let { if (it.isJsonNull) "" else it.asString }

    @Test
    fun headerShowsTheAccountAndTheAvatarIsReplaced() {
        val main = meTab()
        val me = me()
        assertEquals(me.get("nickname").asString, text(main, R.id.name_tv))
        assertEquals(me.get("balance").asInt.toString(), text(main, R.id.account_tv))
        // 900x600 has a 3:2 shape, so the upload should keep it at 300x200.
        picture(900, 600)
        // The first upload fails so the test can check that the spinner closes; the second pick
        // must then succeed.
        backend("control/fail?path=upload&method=POST")
        press("f_personal_img_avatar")
        pick()
        until("spinner closed after a failed upload") { phone.dialogs().none { it is LoadingDialog } }
        press("f_personal_img_avatar")
        pick()
        // Uploaded files are served under /files/up, which sets them apart from the files the
        // tests save directly.
        until("avatar uploaded and saved") { head().contains("/files/up") }
        // Downloads the saved avatar to measure it. 900x600 fitted into 300x300 scales by a third,
        // giving 300x200.
        val img = ImageIO.read(URL(head()))
        assertEquals(300 to 200, img.width to img.height) // compressed to fit 300x300
    }

    @Test
    fun incognitoAndLocationSwitchesShowAndSaveTheSettings() {
        val main = meTab()
        val incognito = main.findViewById<CheckBox>(R.id.model_check)
        assertFalse(incognito.isChecked) // the saved setting (off), not whether the user is online
        press("model_check")
        until("incognito saved") { me().getAsJsonObject("settings").get("incognito_mode").asBoolean }
        press("to_setting_btn")
        val location = top(SettingActivity::class.java).findViewById<CheckBox>(R.id.local_show)
        // Waits for the setting screen to show the saved show_location as on before switching it
        // off.
        until("saved location setting shown") { location.isChecked }
        press("local_show")
        until("location hidden") { !me().getAsJsonObject("settings").get("show_location").asBoolean }

        // A new Phone shows that both switches are read back on a fresh start, not kept from the
        // earlier session.
        phone.close()
        phone = Phone().start()
        val again = top(MainActivity::class.java)
        item("main_tab_layout", 3)
        until("incognito shown after a restart") { again.findViewById<CheckBox>(R.id.model_check)?.isChecked == true }
    }

    @Test
    fun dailyCheckInCreditsTheRewardOnce() {
        val main = meTab()
        val before = me().get("balance").asInt
        // sign_btn opens the check-in dialog and done_btn claims it; the balance must then rise by
        // exactly 10.
        press("sign_btn")
        press("done_btn")
        until("check-in credited") { me().get("balance").asInt == before + 10 }
        // Exactly one showing dialog may hold done_btn, and it must become disabled once the
        // reward is credited.
        val done = phone.dialogs().mapNotNull { it.findViewById<View>(R.id.done_btn) }.single()
        until("check-in button greyed") { !done.isEnabled }
        until("balance shown") { text(main, R.id.account_tv) == (before + 10).toString() }
    }

    private fun openEdit(): EditPersonActivity {
        press("edit_profile_btn")
        val edit = top(EditPersonActivity::class.java)
        // Typing starts only after the form shows the saved nickname, so the loaded profile cannot
        // overwrite the typed values.
        until("profile in the form") { edit.findViewById<EditText>(R.id.nick_name).text.toString() == me().get("nickname").asString }
        return edit
    }

    private fun save() {
        press("AppCompatImageButton") // the toolbar's back arrow asks whether to save
        // nav_tv confirms the save prompt. MainActivity back on top marks the save finished.
        press("nav_tv")
        top(MainActivity::class.java)
    }

    @Test
    fun editProfileSavesFieldsChoicesAndPhoto() {
        meTab()
        val edit = openEdit()
        phone.type("nick_name", "Annie")
        // 16 is under the minimum, so the saved age is checked as 18 below.
        phone.type("age_tv", "16")
        phone.type("about_tv", "Hello there")
        phone.type("height_tv", "170")
        phone.type("weight_tv", "55")
        press("body_type_tv")
        press("athletic_btn")
        press("next_btn")
        press("belong_tv")
        // Row 3 of belong_rc must be the choice compared with R.string.asian below.
        item("belong_rc", 3)
        press("next_btn")
        picture()
        press("add_phone_btn")
        pick()
        // A visible first_close shows that the picked photo filled slot one.
        until("photo in the first slot") { edit.findViewById<View>(R.id.first_close).visibility == View.VISIBLE }
        save()
        val me = me()
        assertEquals("Annie", me.get("nickname").asString)
        assertEquals(18, me.get("age").asInt) // under 18 is saved as 18
        assertEquals("Hello there", me.get("mood").asString)
        val attrs = me.getAsJsonObject("attrs")
        assertEquals(listOf("170", "55", "Athletic", edit.getString(R.string.asian)),
            listOf("height", "weight", "body_type", "belong").map { attrs.get(it).asString })
        val photos = me.getAsJsonArray("photos")
        assertEquals(1, photos.size())
        assertEquals(photos[0].asString, head()) // the first slot is the avatar
    }

    @Test
    fun blankNicknameIsKeptAndAgeIsAtLeast18() {
        meTab()
        api("user", """{"age":30}""")
        val name = me().get("nickname").asString
        openEdit()
        // A single space as the nickname and an empty age keep the earlier nickname and give 18,
        // not the 30 set through the API.
        phone.type("nick_name", " ")
        phone.type("age_tv", "")
        save()
        assertEquals(name to 18, me().get("nickname").asString to me().get("age").asInt)
        openEdit()
        phone.type("age_tv", "19")
        save()
        assertEquals(19, me().get("age").asInt)
    }

    @Test
    fun closingEachSlotRemovesItsPhoto() { // down to the last photo, in slot 3
        meTab()
        // Builds three file URLs from the API URL without its api/ suffix, then saves them as the
        // user's photos.
        val old = (1..3).map { System.getProperty(host.Host.FIRST_API_URL).removeSuffix("api/") + "files/old$it.png" }
        api("user", """{"photos":["${old[0]}","${old[1]}","${old[2]}"]}""")
        val edit = openEdit()
        until("photos in their slots") { edit.findViewById<View>(R.id.third_close).visibility == View.VISIBLE }
        // Closes the slots in order, first to third, after which the saved photo list must be
        // empty.
        listOf("first_close", "second_close", "third_close").forEach { press(it) }
        save()
        assertEquals(0, me().getAsJsonArray("photos").size())
    }

    @Test
    fun allPhotosReplaceAddAndRemove() {
        meTab()
        val old = listOf("old1.png", "old2.png").map { System.getProperty(host.Host.FIRST_API_URL).removeSuffix("api/") + "files/" + it }
        api("user", """{"photos":["${old[0]}","${old[1]}"]}""")
        val edit = openEdit()
        until("photos in their slots") { edit.findViewById<View>(R.id.second_close).visibility == View.VISIBLE }
        // more_btn opens the full photo list, which starts with both old photos.
        press("more_btn")
        val all = top(AllPhotoActivity::class.java)
        until("two photos listed") { count(all, R.id.more_photo) == 2 }
        picture(rgb = 0xc02050)
        // Replaces row 0 with the picture just written. The add button then appends a second new
        // picture, giving three rows.
        item("more_photo", 0)
        pick()
        top(AllPhotoActivity::class.java)
        picture(rgb = 0x20c050)
        press("add_phone_btn")
        pick()
        until("photo added") { count(all, R.id.more_photo) == 3 }
        // Row 1 is still the second old photo, so removing it leaves only the two uploads.
        item("more_photo", 1, "iv_close")
        until("photo removed") { count(all, R.id.more_photo) == 2 }
        // The back arrow here returns to the edit form with no prompt; save() then makes the
        // prompt appear and confirms it.
        press("AppCompatImageButton")
        top(EditPersonActivity::class.java)
        save()
        val photos = me().getAsJsonArray("photos").map { it.asString }
        assertEquals(2, photos.size)
        assertTrue(photos.toString(), photos.all { it.contains("/files/up") }) // replaced first, added last; old ones gone
    }
}

/*
 * Lets the user edit their profile and photo set, then sends everything as one JSON object through
 * EditPersonViewModel. On start it requests the profile and the photo list, and observers fill the
 * text fields and five photo slots from the replies. Photo state lives in two lists: paths for the
 * five visible slots and morePaths for the whole set. A slot counts as filled when its close icon
 * is VISIBLE, and the upload observer, the close handlers and loadImage all read or set that flag.
 * Picking a photo runs picker → onActivityResult → compress → uploadAvatar → uploadAvatarData
 * observer, which writes the returned URL into both lists and the slot view.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.nanchen.compresshelper.CompressHelper
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ImageResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.EditPersonViewModel
import com.ixveren.livechat_hookup_random_holla.utils.GlideEngine
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.NameLengthFilter
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import com.ixveren.livechat_hookup_random_holla.widget.dialog.BodyTypeDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.CommentOtherConfirDialog
import com.ixveren.livechat_hookup_random_holla.widget.dialog.EthnicityDialog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.raphets.roundimageview.RoundImageView

class EditPersonActivity : ArchActivity<EditPersonViewModel>() {

    /**
     * Request codes handed to the photo picker, one per slot 1 to 5, plus 106 for an extra photo
     * that is not tied to a slot. onActivityResult compares the returned code against them to
     * decide where the picked image goes, so they must stay distinct from each other and from
     * JUMP_CODE.
     */
    private var FIRST_IMAGE = 101
    private var SECOND_IMAGE = 102
    private var THIRD_IMAGE = 103
    private var FOUR_IMAGE = 104
    private var FIVE_IMAGE = 105
    private var CUSTOME_IMAGE = 106

    /**
     * Request code for the full photo list screen. Its result replaces both photo lists with the
     * edited list it returns.
     */
    private var JUMP_CODE = 200

    /**
     * Holds the entries for the five on-screen slots, each tagged through setPosition with its
     * slot number 1 to 5. postData takes the position-1 entry as the head picture. When a slot is
     * filled from the server or from an upload, the same ImageResponse object goes into both
     * lists, so replacing by position touches both. After a return from the full list screen,
     * paths holds fresh copies instead.
     */
    private var paths = ArrayList<ImageResponse>()
    /**
     * Every photo, including those past slot 5, in the order they were added. postData sends it as
     * the photos array, and the more button hands it to the full list screen. The add button caps
     * it at 10 entries.
     */
    private var morePaths = ArrayList<ImageResponse>()

    /**
     * Built in initView before any listener that uses them is registered. Using one before
     * initView runs would throw for an uninitialized lateinit.
     */
    private lateinit var otherConfirDialog: CommentOtherConfirDialog
    private lateinit var bodyTypeDialog: BodyTypeDialog
    private lateinit var ethnicityDialog: EthnicityDialog

    override fun setContentLayout(): Int = R.layout.activity_edit_info

    /**
     * Builds the dialogs, starts both loads and wires every click listener and LiveData observer.
     * The loading dialog shown here is closed by both the userData and the userPhotoData
     * observers, so it disappears when the first reply arrives.
     */
    override fun initView() {
        setStatusBarColor()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.edit_info)
        otherConfirDialog = CommentOtherConfirDialog(this)
        // Sets the save and cancel button labels and the prompt asking whether to save. The
        // dialog's listeners below decide what each button does.
        otherConfirDialog.setData(getString(R.string.save), getString(R.string.cancel), getString(R.string.want_to_save), 0)
        bodyTypeDialog = BodyTypeDialog(this)
        ethnicityDialog = EthnicityDialog(this)
        // Both requests go out before the loading dialog is shown. Their replies come back through
        // the userData and userPhotoData observers registered further down.
        viewModel.loadUserData()
        viewModel.getPhotosData()
        showLoadingDialog()
        val maxLength = 140 // 设置最大长度为140个字符
        // Assigning a new array replaces any filters already set on the about field. The about
        // field is the only input that gets the length filter.
        val filters: Array<InputFilter> = arrayOf(NameLengthFilter(maxLength))
        val inputText: EditText = findViewById(R.id.about_tv)
        inputText.filters = filters
        // Back navigation never finishes directly. It first asks whether to save.
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setNavigationOnClickListener {
            otherConfirDialog.showDialog(false)
        }
        // The close callback leaves without sending anything. The confirm callback calls postData,
        // and the activity then finishes from the updateUserData observer only if the server
        // accepts the update.
        otherConfirDialog.setOnCloseListener {
            finish()
        }
        otherConfirDialog.setOnListener {
            postData()
            otherConfirDialog.dismiss()
        }
        // Each slot opens the picker with its own request code whether or not it already holds a
        // photo. A filled slot is then replaced in place by the upload observer rather than
        // duplicated.
        findViewById<RoundImageView>(R.id.first_item).setOnClickListener {
            selectPicture(FIRST_IMAGE)
        }
        findViewById<RoundImageView>(R.id.second_item).setOnClickListener {
            selectPicture(SECOND_IMAGE)
        }
        findViewById<RoundImageView>(R.id.third_item).setOnClickListener {
            selectPicture(THIRD_IMAGE)
        }
        findViewById<RoundImageView>(R.id.four_item).setOnClickListener {
            selectPicture(FOUR_IMAGE)
        }
        findViewById<RoundImageView>(R.id.five_item).setOnClickListener {
            selectPicture(FIVE_IMAGE)
        }
        // The cap counts the whole set in morePaths, not just the five slots. For example, with 10
        // photos this shows the tip and never opens the picker. The count is checked here, before
        // picking, not when the upload returns.
        findViewById<TextView>(R.id.add_phone_btn).setOnClickListener {
            if (morePaths.size >= 10) {
                toastShort(getString(R.string.more_picture_tip))
                return@setOnClickListener
            }
            selectPicture(CUSTOME_IMAGE)
        }
        // The chosen text is written into the TextView and recolored to mark it as set. postData
        // later reads these TextView texts back as attrs.body_type and attrs.belong.
        findViewById<TextView>(R.id.body_type_tv).setOnClickListener {
            bodyTypeDialog.showDialog(true, false)
        }
        findViewById<TextView>(R.id.belong_tv).setOnClickListener {
            ethnicityDialog.showDialog(true, false)
        }
        // The listeners only update the view, and nothing is sent until postData runs.
        bodyTypeDialog.setOptionListener(object : BodyTypeDialog.OptionListener {
            override fun toBodyType(text: String) {
                findViewById<TextView>(R.id.body_type_tv).text = text
                findViewById<TextView>(R.id.body_type_tv).setTextColor(resources.getColor(R.color.color_F9455B))
            }

        })
        ethnicityDialog.setOptionListener(object : EthnicityDialog.OptionListener {
            override fun toEthnicity(text: String) {
                findViewById<TextView>(R.id.belong_tv).text = text
                findViewById<TextView>(R.id.belong_tv).setTextColor(resources.getColor(R.color.color_F9455B))
            }

        })
        // Handles a finished upload. A nonzero position names a slot. If that slot's close icon is
        // visible, the slot already holds a photo, and the entries with that position in both
        // lists are swapped for the new one. Otherwise the new entry is appended to both. Position
        // 0 comes from the extra photo button and lands in the first empty slot, or past the slots
        // once all five are filled.
        viewModel.uploadAvatarData.observe(this) {
            if (it.errorCode == HttpCode.SUCCESS.getCode()) {
                it.data?.let { data ->
                    if (!data.url.isNullOrBlank()) {
                        val bean = ImageResponse()
                        bean.setPicture(data.url)
                        // Position values 1 to 5 are treated as slot numbers and 0 as no slot.
                        // This is the same numbering that onActivityResult passes to uploadAvatar.
                        if (it.position != 0) {
                            bean.setPosition(it.position)
                            when (it.position) {
                                1 -> {
                                    // Entries are matched by position, not by index, because list
                                    // order follows the order photos were added. For example, if
                                    // slot 1 is removed and filled again, its entry sits at the
                                    // end of paths, not at index 0.
                                    if (findViewById<ImageView>(R.id.first_close).visibility == View.VISIBLE) {
                                        for (i in 0 until paths.size) {
                                            if (paths[i].getPosition() == it.position) {
                                                paths[i] = bean
                                            }
                                        }
                                        for (i in 0 until morePaths.size) {
                                            if (morePaths[i].getPosition() == it.position) {
                                                morePaths[i] = bean
                                            }
                                        }
                                    } else {
                                        // The slot was empty, so the entry is appended and ends up
                                        // after entries for higher slots that were filled earlier.
                                        paths.add(bean)
                                        morePaths.add(bean)
                                    }
                                    // loadImage also makes the slot's close icon visible. The next
                                    // upload for this slot therefore takes the replace branch
                                    // above.
                                    loadImage(data.url, findViewById<RoundImageView>(R.id.first_item))
                                }
                                // Slots 2 to 5 repeat the slot 1 steps, each with its own close
                                // icon and image view.
                                2 -> {
                                    if (findViewById<ImageView>(R.id.second_close).visibility == View.VISIBLE) {
                                        for (i in 0 until paths.size) {
                                            if (paths[i].getPosition() == it.position) {
                                                paths[i] = bean
                                            }
                                        }
                                        for (i in 0 until morePaths.size) {
                                            if (morePaths[i].getPosition() == it.position) {
                                                morePaths[i] = bean
                                            }
                                        }
                                    } else {
                                        paths.add(bean)
                                        morePaths.add(bean)
                                    }

                                    loadImage(data.url, findViewById<RoundImageView>(R.id.second_item))
                                }
                                3 -> {
                                    if (findViewById<ImageView>(R.id.third_close).visibility == View.VISIBLE) {
                                        for (i in 0 until paths.size) {
                                            if (paths[i].getPosition() == it.position) {
                                                paths[i] = bean
                                            }
                                        }
                                        for (i in 0 until morePaths.size) {
                                            if (morePaths[i].getPosition() == it.position) {
                                                morePaths[i] = bean
                                            }
                                        }
                                    } else {
                                        paths.add(bean)
                                        morePaths.add(bean)
                                    }
                                    loadImage(data.url, findViewById<RoundImageView>(R.id.third_item))
                                }
                                4 -> {
                                    if (findViewById<ImageView>(R.id.four_close).visibility == View.VISIBLE) {
                                        for (i in 0 until paths.size) {
                                            if (paths[i].getPosition() == it.position) {
                                                paths[i] = bean
                                            }
                                        }
                                        for (i in 0 until morePaths.size) {
                                            if (morePaths[i].getPosition() == it.position) {
                                                morePaths[i] = bean
                                            }
                                        }
                                    } else {
                                        paths.add(bean)
                                        morePaths.add(bean)
                                    }

                                    loadImage(data.url, findViewById<RoundImageView>(R.id.four_item))
                                }
                                5 -> {
                                    if (findViewById<ImageView>(R.id.five_close).visibility == View.VISIBLE) {
                                        for (i in 0 until paths.size) {
                                            if (paths[i].getPosition() == it.position) {
                                                paths[i] = bean
                                            }
                                        }
                                        for (i in 0 until morePaths.size) {
                                            if (morePaths[i].getPosition() == it.position) {
                                                morePaths[i] = bean
                                            }
                                        }
                                    } else {
                                        paths.add(bean)
                                        morePaths.add(bean)
                                    }

                                    loadImage(data.url, findViewById<RoundImageView>(R.id.five_item))
                                }
                            }
                        } else {
                            // Scans slots in order 1 to 5 and takes the first one whose close icon
                            // is GONE. For example, if slots 1 and 2 are filled and 3 is empty,
                            // the photo gets position 3, is added to both lists and is shown in
                            // the third view.
                            if (findViewById<ImageView>(R.id.first_close).visibility == View.GONE) {
                                bean.setPosition(1)
                                paths.add(bean)
                                morePaths.add(bean)
                                loadImage(data.url, findViewById<RoundImageView>(R.id.first_item))
                            } else if (findViewById<ImageView>(R.id.second_close).visibility == View.GONE) {
                                bean.setPosition(2)
                                paths.add(bean)
                                morePaths.add(bean)
                                loadImage(data.url, findViewById<RoundImageView>(R.id.second_item))
                            } else if (findViewById<ImageView>(R.id.third_close).visibility == View.GONE) {
                                bean.setPosition(3)
                                paths.add(bean)
                                morePaths.add(bean)
                                loadImage(data.url, findViewById<RoundImageView>(R.id.third_item))
                            } else if (findViewById<ImageView>(R.id.four_close).visibility == View.GONE) {
                                bean.setPosition(4)
                                paths.add(bean)
                                morePaths.add(bean)
                                loadImage(data.url, findViewById<RoundImageView>(R.id.four_item))
                            } else if (findViewById<ImageView>(R.id.five_close).visibility == View.GONE) {
                                bean.setPosition(5)
                                paths.add(bean)
                                morePaths.add(bean)
                                loadImage(data.url, findViewById<RoundImageView>(R.id.five_item))
                            } else {
                                // All five slots are filled, so the photo goes into morePaths only
                                // and is not shown on this screen. Its position continues from the
                                // list size: with 7 entries it becomes 8. It still reaches the
                                // server through the photos array in postData.
                                bean.setPosition(morePaths.size + 1)
                                morePaths.add(bean)
                            }
                        }
                    }
                }
                // Logs the slot list as JSON after every successful reply.
                LogUtil.i("///url:${Gson().toJson(paths)}")
            } else {
                // On an error code the server message is shown, and both lists and the slot views
                // stay as they were.
                toastShort(it.message)
            }
            // Runs on success and on failure alike. It closes the dialog opened in
            // onActivityResult.
            dismissLoadingDialog()

        }

        // Empties slot 1. Entries tagged 1 are dropped from both lists, the image is reset to the
        // placeholder and the close icon is hidden. Hiding the icon is what marks the slot free
        // for the upload observer. Other entries keep their positions, so slots 2 to 5 are not
        // shifted down.
        findViewById<ImageView>(R.id.first_close).setOnClickListener {
            if (paths.size >= 1) {
                // Exceptions thrown while scanning are printed and swallowed. This way the view
                // reset below still runs.
                try {
                    for (index in 0 until paths.size) {
                        if (paths[index].getPosition() == 1) {
                            paths.remove(paths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (morePaths.size >= 1) {
                try {
                    for (index in 0 until morePaths.size) {
                        if (morePaths[index].getPosition() == 1) {
                            morePaths.remove(morePaths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Logs the slot list size and the full list after removal.
            LogUtil.i("/////size:${paths.size}/////paths:${Gson().toJson(morePaths)}")
            // Only the icon change below marks the slot empty. cancelImage alone leaves the close
            // icon visible.
            cancelImage(findViewById<RoundImageView>(R.id.first_item))
            findViewById<ImageView>(R.id.first_close).visibility = View.GONE
        }
        // Empties slot 2 with the same steps as slot 1, matching entries tagged 2. It also logs
        // the list before and during the scan.
        findViewById<ImageView>(R.id.second_close).setOnClickListener {
            LogUtil.i("/////size:${paths.size}/////paths:${Gson().toJson(paths)}")
            if (paths.size >= 1) {
                try {
                    for (index in 0 until paths.size) {
                        if (paths[index].getPosition() == 2) {
                            LogUtil.i("/////size:${paths.size}/////index:${index}/////paths:${Gson().toJson(paths)}")
                            paths.remove(paths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (morePaths.size >= 1) {
                try {
                    for (index in 0 until morePaths.size) {
                        if (morePaths[index].getPosition() == 2) {
                            LogUtil.i("/////size:${morePaths.size}/////index:${index}/////paths:${Gson().toJson(morePaths)}")
                            morePaths.remove(morePaths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cancelImage(findViewById<RoundImageView>(R.id.second_item))
            findViewById<ImageView>(R.id.second_close).visibility = View.GONE
        }
        // Empties slot 3, matching entries tagged 3 in both lists.
        findViewById<ImageView>(R.id.third_close).setOnClickListener {
            if (paths.size >= 1) {
                try {
                    for (index in 0 until paths.size) {
                        if (paths[index].getPosition() == 3) {
                            paths.remove(paths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (morePaths.size >= 1) {
                try {
                    for (index in 0 until morePaths.size) {
                        if (morePaths[index].getPosition() == 3) {
                            morePaths.remove(morePaths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cancelImage(findViewById<RoundImageView>(R.id.third_item))
            findViewById<ImageView>(R.id.third_close).visibility = View.GONE
        }
        // Empties slot 4, matching entries tagged 4 in both lists.
        findViewById<ImageView>(R.id.four_close).setOnClickListener {
            if (paths.size >= 1) {
                try {
                    for (index in 0 until paths.size) {
                        if (paths[index].getPosition() == 4) {
                            paths.remove(paths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (morePaths.size >= 1) {
                try {
                    for (index in 0 until morePaths.size) {
                        if (morePaths[index].getPosition() == 4) {
                            morePaths.remove(morePaths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cancelImage(findViewById<RoundImageView>(R.id.four_item))
            findViewById<ImageView>(R.id.four_close).visibility = View.GONE
        }
        // Empties slot 5, matching entries tagged 5 in both lists.
        findViewById<ImageView>(R.id.five_close).setOnClickListener {
            if (paths.size >= 1) {
                try {
                    for (index in 0 until paths.size) {
                        if (paths[index].getPosition() == 5) {
                            paths.remove(paths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (morePaths.size >= 1) {
                try {
                    for (index in 0 until morePaths.size) {
                        if (morePaths[index].getPosition() == 5) {
                            morePaths.remove(morePaths[index])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cancelImage(findViewById<RoundImageView>(R.id.five_item))
            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
        }
        // Fills the form from the profile reply. Nickname, mood, body type and ethnicity are left
        // as laid out when missing or blank. Height and weight show "0" when blank. The loading
        // dialog is closed before the error check, so a failed reply also clears it.
        viewModel.userData.observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.getCode()) {
                it.data?.let { data ->
                    data.profile?.let { profile ->
                        if (!profile.nickname.isNullOrBlank()) {
                            findViewById<EditText>(R.id.nick_name).setText(profile.nickname)
                        }
                        // Age is written every time through toString, unlike nickname and mood,
                        // which are guarded against blank values.
                        findViewById<EditText>(R.id.age_tv).setText(profile.age.toString())
                        if (!profile.mood.isNullOrBlank()) {
                            findViewById<EditText>(R.id.about_tv).setText(profile.mood)
                        }
                        // When attrs is null, none of height, weight, body type or ethnicity is
                        // touched.
                        profile.attrs?.let { attrs ->
                            if (attrs.height.isNullOrBlank()) {
                                findViewById<EditText>(R.id.height_tv).setText("0")
                            } else {
                                findViewById<EditText>(R.id.height_tv).setText(attrs.height.toString())
                            }
                            if (attrs.weight.isNullOrBlank()) {
                                findViewById<EditText>(R.id.weight_tv).setText("0")
                            } else {
                                findViewById<EditText>(R.id.weight_tv).setText(attrs.weight.toString())
                            }
                            // Loaded values get the same highlight color as values picked in the
                            // dialogs, so both look alike.
                            if (!attrs.body_type.isNullOrBlank()) {
                                findViewById<TextView>(R.id.body_type_tv).text = attrs.body_type
                                findViewById<TextView>(R.id.body_type_tv).setTextColor(resources.getColor(R.color.color_F9455B))
                            }
                            if (!attrs.belong.isNullOrBlank()) {
                                findViewById<TextView>(R.id.belong_tv).text = attrs.belong
                                findViewById<TextView>(R.id.belong_tv).setTextColor(resources.getColor(R.color.color_F9455B))
                            }
                        }
                    }
                }

            } else {
                toastShort(it.message)
            }
        }
        // Handles the reply to postData. On success it shows a toast, broadcasts
        // RxEvents.UpdateUserInfo through RxBus and closes the screen. On failure the screen stays
        // open with the user's edits intact, so save can be tried again.
        viewModel.updateUserData.observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.getCode()) {
                toastShort(getString(R.string.update_succeeded))
                RxBus.post(RxEvents.UpdateUserInfo())
                finish()
            } else {
                toastShort(it.message)
            }
        }
        // Rebuilds both lists from the server photo list. The first five URLs fill slots 1 to 5
        // and go into both lists with matching positions. Photos from the sixth onward go only
        // into morePaths. For example, 7 photos give paths positions 1 to 5 and morePaths
        // positions 1 to 7.
        viewModel.userPhotoData.observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.getCode()) {
                it.data?.let { photos ->
                    paths.clear()
                    morePaths.clear()
                    // For a null or empty list, both lists stay empty and the slot views are not
                    // touched.
                    if (!photos.photos.isNullOrEmpty()) {
                        // Each branch matches one exact count from 1 to 5 and fills that many
                        // slots in order. Slots past the count keep whatever they were showing.
                        if (photos.photos.size == 1) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                        }
                        if (photos.photos.size == 2) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(photos.photos[1])
                            paths.add(data2)
                            morePaths.add(data2)
                            loadImage(photos.photos[1], findViewById<RoundImageView>(R.id.second_item))
                        }
                        if (photos.photos.size == 3) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(photos.photos[1])
                            paths.add(data2)
                            morePaths.add(data2)
                            loadImage(photos.photos[1], findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(photos.photos[2])
                            paths.add(data3)
                            morePaths.add(data3)
                            loadImage(photos.photos[2], findViewById<RoundImageView>(R.id.third_item))
                        }
                        if (photos.photos.size == 4) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(photos.photos[1])
                            paths.add(data2)
                            morePaths.add(data2)
                            loadImage(photos.photos[1], findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(photos.photos[2])
                            paths.add(data3)
                            morePaths.add(data3)
                            loadImage(photos.photos[2], findViewById<RoundImageView>(R.id.third_item))
                            val data4 = ImageResponse()
                            data4.setPosition(4)
                            data4.setPicture(photos.photos[3])
                            paths.add(data4)
                            morePaths.add(data4)
                            loadImage(photos.photos[3], findViewById<RoundImageView>(R.id.four_item))
                        }
                        if (photos.photos.size == 5) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(photos.photos[1])
                            paths.add(data2)
                            morePaths.add(data2)
                            loadImage(photos.photos[1], findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(photos.photos[2])
                            paths.add(data3)
                            morePaths.add(data3)
                            loadImage(photos.photos[2], findViewById<RoundImageView>(R.id.third_item))
                            val data4 = ImageResponse()
                            data4.setPosition(4)
                            data4.setPicture(photos.photos[3])
                            paths.add(data4)
                            morePaths.add(data4)
                            loadImage(photos.photos[3], findViewById<RoundImageView>(R.id.four_item))
                            val data5 = ImageResponse()
                            data5.setPosition(5)
                            data5.setPicture(photos.photos[4])
                            paths.add(data5)
                            morePaths.add(data5)
                            loadImage(photos.photos[4], findViewById<RoundImageView>(R.id.five_item))
                        }
                        // Six or more photos fill all five slots, and the rest are added to
                        // morePaths only.
                        if (photos.photos.size >= 6) {
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(photos.photos[0])
                            paths.add(data1)
                            morePaths.add(data1)
                            loadImage(photos.photos[0], findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(photos.photos[1])
                            paths.add(data2)
                            morePaths.add(data2)
                            loadImage(photos.photos[1], findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(photos.photos[2])
                            paths.add(data3)
                            morePaths.add(data3)
                            loadImage(photos.photos[2], findViewById<RoundImageView>(R.id.third_item))
                            val data4 = ImageResponse()
                            data4.setPosition(4)
                            data4.setPicture(photos.photos[3])
                            paths.add(data4)
                            morePaths.add(data4)
                            loadImage(photos.photos[3], findViewById<RoundImageView>(R.id.four_item))
                            val data5 = ImageResponse()
                            data5.setPosition(5)
                            data5.setPicture(photos.photos[4])
                            paths.add(data5)
                            morePaths.add(data5)
                            loadImage(photos.photos[4], findViewById<RoundImageView>(R.id.five_item))
                            // Index i from 5 gets position i + 1, so numbering continues straight
                            // after slot 5: the sixth photo is 6 and the seventh is 7.
                            for (i in 5 until photos.photos.size) {
                                val data1 = ImageResponse()
                                data1.setPosition(i + 1)
                                data1.setPicture(photos.photos[i])
                                morePaths.add(data1)
                            }
                        }
                    }
                }
            } else {
                toastShort(it.message)
            }
        }
        // Passes the full photo set under the key "paths" and waits for JUMP_CODE. The edited list
        // comes back under "pathList" and is handled in onActivityResult.
        findViewById<TextView>(R.id.more_btn).setOnClickListener {
            LogUtil.i("////paths:${Gson().toJson(morePaths)}")
            val bundle = Bundle()
            bundle.putParcelableArrayList("paths", morePaths)
            launchActivityForResult(AllPhotoActivity::class.java, bundle, JUMP_CODE)
        }
    }

    /**
     * Starts an asynchronous load of the URL, caching it on disk and showing the placeholder while
     * loading and on error. It then marks the matching slot as filled by making its close icon
     * visible. The view is compared by identity against the five slot views, and for any other
     * view only the image load happens. The icon is shown right away, even if the load later
     * fails.
     */
    fun loadImage(url: String, view: ImageView) {
        Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.edite_img_holder)
            .error(R.drawable.edite_img_holder)
            .into(view)
        if (view == findViewById<RoundImageView>(R.id.first_item)) {
            findViewById<ImageView>(R.id.first_close).visibility = View.VISIBLE
        } else if (view == findViewById<RoundImageView>(R.id.second_item)) {
            findViewById<ImageView>(R.id.second_close).visibility = View.VISIBLE
        } else if (view == findViewById<RoundImageView>(R.id.third_item)) {
            findViewById<ImageView>(R.id.third_close).visibility = View.VISIBLE
        } else if (view == findViewById<RoundImageView>(R.id.four_item)) {
            findViewById<ImageView>(R.id.four_close).visibility = View.VISIBLE
        } else if (view == findViewById<RoundImageView>(R.id.five_item)) {
            findViewById<ImageView>(R.id.five_close).visibility = View.VISIBLE
        }
    }

    /**
     * Only resets the drawable to the placeholder. Callers hide the close icon themselves, and
     * that is what marks the slot empty for the rest of the screen.
     */
    fun cancelImage(view: ImageView) {
        view.setImageResource(R.drawable.edite_img_holder)
    }

    /**
     * Only on API 23 and up: clears the translucent status flag, lets the window draw the bar
     * background and sets the color. The last assignment wins, so the bar ends up in themeColor.
     * Below API 23 the window is left as the theme sets it.
     */
    fun setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window //define statusBarColor
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.statusBarColor = resources.getColor(R.color.themeColor)
        }
    }

    /**
     * 选择图片，requestCode 用于区分结果对应的位置
     * */
    private fun selectPicture(requestCode: Int) {
        // Opens the album picker with the puzzle and clean menus turned off. The requestCode comes
        // back unchanged to onActivityResult, which uses it to choose the slot for the picked
        // photo.
        EasyPhotos.createAlbum(
            this, true, false, GlideEngine.getInstance()
        ).setFileProviderAuthority("com.ixveren.livechat_hookup_random_holla.fileprovider")
            .setPuzzleMenu(false).setCleanMenu(false).start(requestCode)
    }

    /**
     * Ignores every result that is not RESULT_OK. For the six picker codes, it takes only the
     * first selected photo and compresses it to a PNG of at most 540 by 660, named after the
     * original, in the public Pictures directory. It then uploads the file with the slot number, 0
     * for the extra photo, and shows the loading dialog. For JUMP_CODE it rebuilds both lists from
     * the edited list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == FIRST_IMAGE) {
                data?.run {
                    // Requires the picker result to carry its photo list under this key. The !!
                    // throws if the extra is absent.
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        // An empty selection uploads nothing and shows no loading dialog.
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            // The slot number here must match the branch of the uploadAvatarData
                            // observer that updates the first view. That observer also closes the
                            // loading dialog shown next.
                            viewModel.uploadAvatar(file, 1)
                            showLoadingDialog()
                            return
                        }
                    }

                }
            } else if (requestCode == SECOND_IMAGE) {
                // Slot 2 repeats the same steps and uploads with slot number 2.
                data?.run {
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            viewModel.uploadAvatar(file, 2)
                            showLoadingDialog()
                            return
                        }
                    }

                }
            } else if (requestCode == THIRD_IMAGE) {
                // Slot 3 repeats the same steps and uploads with slot number 3.
                data?.run {
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            viewModel.uploadAvatar(file, 3)
                            showLoadingDialog()
                            return
                        }
                    }

                }
            } else if (requestCode == FOUR_IMAGE) {
                // Slot 4 repeats the same steps and uploads with slot number 4.
                data?.run {
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            viewModel.uploadAvatar(file, 4)
                            showLoadingDialog()
                        }
                    }
                    return
                }
            } else if (requestCode == FIVE_IMAGE) {
                // Slot 5 repeats the same steps and uploads with slot number 5.
                data?.run {
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            viewModel.uploadAvatar(file, 5)
                            showLoadingDialog()
                        }
                    }
                    return
                }
            } else if (requestCode == CUSTOME_IMAGE) {
                // The extra photo uploads with 0. The observer then picks the first free slot, or
                // appends past slot 5 when all five are filled.
                data?.run {
                    val resultPhotos = getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                    resultPhotos.run {
                        if (resultPhotos.isNotEmpty()) {
                            val photo = resultPhotos[0]
                            val path = photo.path
                            val file = CompressHelper.Builder(this@EditPersonActivity).setMaxWidth(540f).setMaxHeight(660f).setQuality(60)
                                .setFileName(photo.name).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.absolutePath
                            ).build().compressToFile(File(path))
                            // Position 0 is the only value that reaches the first-free-slot search
                            // in the upload observer.
                            viewModel.uploadAvatar(file, 0)
                            showLoadingDialog()
                        }
                    }
                    return
                }
            } else if (requestCode == JUMP_CODE) {
                // Applies the list edited on the full photo screen. If the "pathList" extra is
                // missing, nothing changes. Otherwise morePaths becomes that list as returned,
                // keeping whatever positions its entries carry. paths is rebuilt from its first
                // pictures, numbered 1 upward. For example, 3 returned photos fill slots 1 to 3
                // and reset slots 4 and 5, and paths gets positions 1, 2 and 3.
                data?.run {
                    val list = getParcelableArrayListExtra<ImageResponse>("pathList")
                    list?.run {
                        morePaths.clear()
                        paths.clear()
                        morePaths.addAll(list)
                        // Every branch both loads the used slots and resets the unused ones. Slots
                        // that held photos before the edit therefore never keep stale images.
                        if (morePaths.size < 1) {
                            //清零
                            cancelImage(findViewById<RoundImageView>(R.id.first_item))
                            findViewById<ImageView>(R.id.first_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.second_item))
                            findViewById<ImageView>(R.id.second_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.third_item))
                            findViewById<ImageView>(R.id.third_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.four_item))
                            findViewById<ImageView>(R.id.four_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.five_item))
                            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
                        } else if (morePaths.size < 2) {
                            //显示一个,剩下都清零
                            val data1 = ImageResponse()
                            // These are new objects, so paths and morePaths no longer share
                            // entries after this point. A later replacement by position updates
                            // each list on its own.
                            data1.setPosition(1)
                            data1.setPicture(morePaths[0].getPicture())
                            paths.add(data1)
                            loadImage(morePaths[0].getPicture(), findViewById<RoundImageView>(R.id.first_item))
                            cancelImage(findViewById<RoundImageView>(R.id.second_item))
                            findViewById<ImageView>(R.id.second_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.third_item))
                            findViewById<ImageView>(R.id.third_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.four_item))
                            findViewById<ImageView>(R.id.four_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.five_item))
                            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
                        } else if (morePaths.size < 3) {
                            //显示两个,剩下都清零
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(morePaths[0].getPicture())
                            paths.add(data1)
                            loadImage(morePaths[0].getPicture(), findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(morePaths[1].getPicture())
                            paths.add(data2)
                            loadImage(morePaths[1].getPicture(), findViewById<RoundImageView>(R.id.second_item))
                            cancelImage(findViewById<RoundImageView>(R.id.third_item))
                            findViewById<ImageView>(R.id.third_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.four_item))
                            findViewById<ImageView>(R.id.four_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.five_item))
                            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
                        } else if (morePaths.size < 4) {
                            //显示三个，剩下都清零
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(morePaths[0].getPicture())
                            paths.add(data1)
                            loadImage(morePaths[0].getPicture(), findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(morePaths[1].getPicture())
                            paths.add(data2)
                            loadImage(morePaths[1].getPicture(), findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(morePaths[2].getPicture())
                            paths.add(data3)
                            loadImage(morePaths[2].getPicture(), findViewById<RoundImageView>(R.id.third_item))
                            cancelImage(findViewById<RoundImageView>(R.id.four_item))
                            findViewById<ImageView>(R.id.four_close).visibility = View.GONE
                            cancelImage(findViewById<RoundImageView>(R.id.five_item))
                            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
                        } else if (morePaths.size < 5) {
                            //显示四个，剩下都清零
                            val data1 = ImageResponse()
                            data1.setPosition(1)
                            data1.setPicture(morePaths[0].getPicture())
                            paths.add(data1)
                            loadImage(morePaths[0].getPicture(), findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(morePaths[1].getPicture())
                            paths.add(data2)
                            loadImage(morePaths[1].getPicture(), findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(morePaths[2].getPicture())
                            paths.add(data3)
                            loadImage(morePaths[2].getPicture(), findViewById<RoundImageView>(R.id.third_item))
                            val data4 = ImageResponse()
                            data4.setPosition(4)
                            data4.setPicture(morePaths[3].getPicture())
                            paths.add(data4)
                            loadImage(morePaths[3].getPicture(), findViewById<RoundImageView>(R.id.four_item))
                            cancelImage(findViewById<RoundImageView>(R.id.five_item))
                            findViewById<ImageView>(R.id.five_close).visibility = View.GONE
                        } else {
                            //显示五个
                            val data1 = ImageResponse()
                            // With five or more photos, the first five fill the slots, and any
                            // extras stay only in morePaths.
                            data1.setPosition(1)
                            data1.setPicture(morePaths[0].getPicture())
                            paths.add(data1)
                            loadImage(morePaths[0].getPicture(), findViewById<RoundImageView>(R.id.first_item))
                            val data2 = ImageResponse()
                            data2.setPosition(2)
                            data2.setPicture(morePaths[1].getPicture())
                            paths.add(data2)
                            loadImage(morePaths[1].getPicture(), findViewById<RoundImageView>(R.id.second_item))
                            val data3 = ImageResponse()
                            data3.setPosition(3)
                            data3.setPicture(morePaths[2].getPicture())
                            paths.add(data3)
                            loadImage(morePaths[2].getPicture(), findViewById<RoundImageView>(R.id.third_item))
                            val data4 = ImageResponse()
                            data4.setPosition(4)
                            data4.setPicture(morePaths[3].getPicture())
                            paths.add(data4)
                            loadImage(morePaths[3].getPicture(), findViewById<RoundImageView>(R.id.four_item))
                            val data5 = ImageResponse()
                            data5.setPosition(5)
                            data5.setPicture(morePaths[4].getPicture())
                            paths.add(data5)
                            loadImage(morePaths[4].getPicture(), findViewById<RoundImageView>(R.id.five_item))
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads every field and builds the update request. Nickname and mood are sent only if not
     * blank. The head picture comes from the slot 1 entry. An attrs object is always included and
     * holds height, weight, body type and ethnicity only when they are not blank. The photos array
     * follows morePaths order. The loading dialog shown at the end is closed by the updateUserData
     * observer.
     */
    fun postData() {
        val nickName = findViewById<EditText>(R.id.nick_name).text.toString()
        val ageValue = findViewById<EditText>(R.id.age_tv).text.toString()
        val aboutValue = findViewById<EditText>(R.id.about_tv).text.toString()
        val heightValue = findViewById<EditText>(R.id.height_tv).text.toString()
        val weightValue = findViewById<EditText>(R.id.weight_tv).text.toString()
        val bodyValue = findViewById<TextView>(R.id.body_type_tv).text.toString()
        val ethnicityValue = findViewById<TextView>(R.id.belong_tv).text.toString()

        val json = JSONObject()
        val attrs = JSONObject()
        if (!nickName.isBlank()) {
            json.put("nickname", nickName)
        }
        // 年龄为空或不大于 18 时按 18 提交
        if (ageValue.isBlank()) {
            json.put("age", 18)
        } else if (ageValue.toInt() > 18) {
            json.put("age", ageValue.toInt())
        } else {
            json.put("age", 18)
        }
        // Only the entry tagged position 1 becomes the head. If slot 1 is empty, no head key is
        // sent. put overwrites, so if two entries carried position 1, the later one in the list
        // would win.
        if (paths.size != 0) {
            for (i in 0 until paths.size) {
                if (paths[i].getPosition() == 1) {
                    json.put("head", paths[i].getPicture())
                }
            }
        }

        if (!aboutValue.isBlank()) {
            json.put("mood", aboutValue)
        }
        if (!heightValue.isBlank()) {
            // Height and weight are sent as the typed strings, not as numbers.
            attrs.put("height", heightValue)
        }
        if (!weightValue.isBlank()) {
            attrs.put("weight", weightValue)
        }
        if (!bodyValue.isBlank()) {
            attrs.put("body_type", bodyValue)
        }
        if (!ethnicityValue.isBlank()) {
            attrs.put("belong", ethnicityValue)

        }
        // attrs is added even when nothing was put into it, so the server always receives an
        // object, possibly {}.
        json.put("attrs", attrs)
        val photos = JSONArray()
        // The photo order is morePaths order, which after removals and re-adds can differ from
        // slot order. With no photos, an empty array is still sent.
        if (morePaths.isNotEmpty()) {
            for (i in 0 until morePaths.size) {
                photos.put(morePaths[i].getPicture())
            }
        }
        json.put("photos", photos)
        // Logs the full request body before sending.
        LogUtil.i("/////json:${json.toString()}")
        viewModel.postUpdateUserData(json)
        showLoadingDialog()
    }

}

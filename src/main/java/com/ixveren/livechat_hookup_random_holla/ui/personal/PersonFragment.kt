/*
 * Shows the signed-in user's profile screen, with avatar, nickname, ID, balance and an incognito
 * switch, and lets the user change the avatar, toggle incognito, open the daily check-in dialog
 * and reach related screens. initView starts the user and check-in loads, shows a loading dialog,
 * and subscribes to RxBus events so that balance, profile, login and check-in changes each trigger
 * a reload. Changing the avatar runs a permission request, the album picker, compression, a local
 * preview, an upload and then a profile update with the returned URL. Each of these network steps
 * shows a loading dialog that the matching observer closes.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.nanchen.compresshelper.CompressHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonViewModel
import com.ixveren.livechat_hookup_random_holla.utils.GlideEngine
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.SignCouponDialog
import kotlinx.android.synthetic.main.me_fragment.*
import org.json.JSONObject
import java.io.File

class PersonFragment : ArchFragment<PersonViewModel>() {

    companion object {
        /**
         * Gives the fragment an empty Bundle, so its arguments are never null.
         */
        fun newInstance(): PersonFragment {
            return PersonFragment().apply {
                arguments = Bundle()
            }
        }


        /**
         * Wraps the arguments in a new Bundle, so the fragment holds its own Bundle and not the
         * caller's instance.
         */
        fun newInstance(args: Bundle): PersonFragment {
            return PersonFragment().apply {
                arguments = Bundle(args)
            }
        }
    }

    /**
     * Created in initView, so the sign button and the sign-data observer can touch it only after
     * initView has run.
     */
    private lateinit var signCouponDialog: SignCouponDialog


    override fun initFragment() {
    }

    override fun loadData() {
    }

    override fun setContentLayout(): Int {
        return R.layout.me_fragment
    }

    override fun initView() {
        viewModel.loadUserData()
        viewModel.getSignListData()
        // The user-data observer closes this dialog. The sign-data observer never closes it.
        showLoadingDialog()
        signCouponDialog = SignCouponDialog(requireContext())
        // MainActivity's signData observer posts SignRefuse, which reloads the check-in list above.
        signCouponDialog.setOnListener { (activity as MainActivity).viewModel.signData(JSONObject()) }

        // Unlike the handlers below, this one calls loadUserData on whatever thread the event
        // arrives on.
        subscribeEvent(RxBus.receive(RxEvents.UpdateAmount::class.java).subscribe {
            viewModel.loadUserData()
        })

        subscribeEvent(RxBus.receive(RxEvents.UpdateUserInfo::class.java).subscribe {
            // The reload is posted to the UI thread through the activity. If the fragment is
            // detached, activity is null and the reload is skipped.
            activity?.runOnUiThread {
                viewModel.loadUserData()
            }
        })

        subscribeEvent(RxBus.receive(RxEvents.LoginSuccess::class.java).subscribe {
            activity?.runOnUiThread {
                viewModel.loadUserData()
            }
        })

        subscribeEvent(RxBus.receive(RxEvents.SignRefuse::class.java).subscribe {
            activity?.runOnUiThread {
                viewModel.getSignListData()
            }
        })

        // On success this fills the views from the profile. If data or profile is null, nothing
        // changes. A blank head shows the placeholder image. On failure only the server message is
        // toasted.
        viewModel.getUserData().observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.let { userDetailInfo ->
                    userDetailInfo.profile?.let { userInfo ->
                        if (userInfo.head.isNullOrBlank()) {
                            f_personal_img_avatar.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(this)
                                .load(userInfo.head)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(f_personal_img_avatar)
                        }

                        // A blank nickname keeps whatever text the view already shows.
                        if (!userInfo.nickname.isNullOrBlank()) {
                            name_tv.text = userInfo.nickname
                        }

                        // For example, an id of 42 is shown as "ID:42".
                        user_id.text ="ID:"+userDetailInfo.id.toString()
                        account_tv.text = userDetailInfo.balance.toString()
                        val settingsJson = userInfo.settings
                        // The switch is on only when "incognito_mode" equals Boolean true. A
                        // missing key, null settings or any other value leaves it off.
                        model_check.isChecked=settingsJson?.get("incognito_mode") == true
                    }
                }

            } else {
                toastShort(context, it.message)
            }
        }


        to_setting_btn.setOnClickListener {
            launchActivity(SettingActivity::class.java)
        }

        black_btn.setOnClickListener {
            launchActivity(BlackRecordActivity::class.java)
        }

        record_btn.setOnClickListener {
            launchActivity(ExpensesRecordActivity::class.java)
        }

        follow_btn.setOnClickListener {
            launchActivity(FollowActivity::class.java)
        }

        recharge_btn.setOnClickListener {
            launchActivity(PersonPayActivity::class.java)
        }

        // By the time the click listener runs, isChecked already holds the new state. For example,
        // turning the switch on sends {"settings":{"incognito_mode":true}}. The updateUserData
        // observer closes the loading dialog.
        model_check.setOnClickListener {
            val json=JSONObject()
            val settingsJson=JSONObject()
            settingsJson.put("incognito_mode",model_check.isChecked)
            json.put("settings",settingsJson)
            viewModel.postUpdateUserData(json)
            showLoadingDialog()
        }

        edit_profile_btn.setOnClickListener {
            launchActivity(EditPersonActivity::class.java)
        }

        // The avatar picker opens only if all three permissions are granted. RxPermissions emits a
        // single Boolean for the combined request, so one denied permission leads to the toast.
        f_personal_img_avatar.setOnClickListener {
            val rxPermissions = RxPermissions(this)
            subscribeEvent(
                    rxPermissions.request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                            .subscribe { granted: Boolean ->
                                if (granted) {
                                    selectPicture()
                                } else {
                                    toastShort(context, getString(R.string.no_permission))
                                    return@subscribe
                                }
                            })
        }

        viewModel.getUploadAvatarData().observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.let { data ->
                    if (!data.url.isNullOrBlank()) {
                        val json = JSONObject()
                        json.put("head", data.url)
                        viewModel.postUpdateUserData(json)
                        // The updateUserData observer closes this one.
                        showLoadingDialog()
                    }
                }
            } else {
                toastShort(context, it.message)
            }
        }

        // Only a non-empty check-in list replaces the dialog's data, so an empty list keeps the
        // previous items. The button state is set from isToday_checked on every successful
        // response.
        viewModel.getSignData().observe(this) {
            if (it.errorCode == HttpCode.SUCCESS.code && it.data != null) {
                it.data.checkins?.let { data ->
                    if (data.isNotEmpty()) {
                        signCouponDialog.setData(data)
                    }
                }
                signCouponDialog.buttonEnable(it.data.isToday_checked)
            }
        }

        // This observer is shared by the incognito toggle and the avatar head update, so both show
        // the same success toast.
        viewModel.getUpdateUserData().observe(this) {
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                toastShort(context, getString(R.string.update_succeeded))
            } else {
                toastShort(context, it.message)
            }
        }

        sign_btn.setOnClickListener {
            signCouponDialog.showDialog(false)
        }
    }
    /**
     * Request code 101 must match the check in onActivityResult, or the picked photo is ignored.
     */
    fun selectPicture() {
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ixveren.livechat_hookup_random_holla.fileprovider")
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .start(101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == 101) {
                // Both the intent and the extra are force-unwrapped, so a missing result throws.
                // Only the first photo is used.
                val resultPhotos: java.util.ArrayList<Photo> = data!!.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")!!
                resultPhotos.let {
                    if (it.isNotEmpty()) {
                        val compressedImage = File(it[0].path)

                       // Scales the picture to fit within 300×300 and writes it as a PNG, named
                       // like the source file, into the public Pictures directory.
                       val compressFile= CompressHelper.Builder(context)
                                .setMaxWidth(300f)
                                .setMaxHeight(300f)
                                .setQuality(60)
                                .setFileName(it[0].name)
                                .setCompressFormat(Bitmap.CompressFormat.PNG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).absolutePath)
                                .build()
                                .compressToFile(compressedImage)
                        // The compressed file is shown right away as a preview, before the upload
                        // answers.
                        Glide.with(this)
                                .load(compressFile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.img_place_holder)
                                .error(R.drawable.img_place_holder)
                                .into(f_personal_img_avatar)

                        // On success, the uploadAvatarData observer sends the returned URL as
                        // "head" in a profile update. That update's observer then closes the
                        // second loading dialog.
                        viewModel.uploadAvatar(compressFile)
                        // This dialog is closed by the uploadAvatarData observer when the upload
                        // answers.
                        showLoadingDialog()
                    }
                }
            }
        }
    }

}

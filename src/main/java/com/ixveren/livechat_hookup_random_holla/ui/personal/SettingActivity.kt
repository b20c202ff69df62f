/*
 * Builds the settings screen by wiring each row to an action and observing the PersonViewModel
 * results that those actions produce. Rows that hit the server call a view-model request method
 * and show the loading dialog. Observers registered once in initView dismiss that dialog and react
 * to the emitted result. Sign-out and a successful account delete both clear the login fields in
 * AppPreferences, post RxEvents.ConnectOut and restart at FirstActivity in a fresh task. The
 * location checkbox is filled from loadUserData and sends its new state through
 * postUpdateUserData.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.login_register.FirstActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonViewModel
import com.ixveren.livechat_hookup_random_holla.utils.CacheUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import com.ixveren.livechat_hookup_random_holla.widget.dialog.CommentConfirDialog

import org.json.JSONObject

/**
 * @Description 設置
 */
class SettingActivity : ArchActivity<PersonViewModel>() {

    /**
     * Created and configured in initView with the delete-account tip. Its listener sends the
     * delete request, and it is dismissed only after the delete succeeds.
     */
    private lateinit var confirDialog: CommentConfirDialog
    override fun setContentLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.settings)
        confirDialog = CommentConfirDialog(this@SettingActivity)
        confirDialog.setData(
            getString(R.string.yes_ok),
            getString(R.string.cancel),
            getString(R.string.delete_account_tip), 0
        )

        val signOutTv = findViewById<TextView>(R.id.sign_out_btn)
        signOutTv.setOnClickListener {
            // The request carries the stored user id. The loading dialog stays up until the
            // sign-out observer below fires.
            viewModel.logoutData(AppPreferences.getInstance().userId)
            showLoadingDialog()
        }
        // The login state is cleared for any value emitted here, because this observer has no
        // errorCode check, unlike the update and delete observers.
        viewModel.getSignOutData().observe(this, Observer {
            dismissLoadingDialog()
            // Login flag, token and user id are reset before ConnectOut is posted and before
            // FirstActivity starts.
            AppPreferences.getInstance().isLogin = false
            AppPreferences.getInstance().token = ""
            AppPreferences.getInstance().userId = 0
            RxBus.post(RxEvents.ConnectOut())
            val intent = Intent(this, FirstActivity::class.java)
            // CLEAR_TASK only takes effect together with NEW_TASK. Together they empty the back
            // stack, so Back cannot return to screens that were opened while logged in.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        })

        // The size text is read once when the view is set up and is only replaced later by the
        // clear-cache handler.
        val cacheSize = CacheUtil.getTotalCacheSize(this@SettingActivity)
        val cacheTv = findViewById<TextView>(R.id.cache_tv)
        cacheTv.text = cacheSize
        val versionCode = findViewById<TextView>(R.id.version_code)
        versionCode.text = "1.0.3"

        val userAgreementTv = findViewById<LinearLayoutCompat>(R.id.user_agreement_btn)
        userAgreementTv.setOnClickListener {
            val url = "https://legal.example/terms-of-use/"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        val feedTv = findViewById<LinearLayoutCompat>(R.id.feed_book_btn)
        feedTv.setOnClickListener {
            launchActivity(FeedBookActivity::class.java)
        }

        val termsBtn = findViewById<LinearLayoutCompat>(R.id.terms_btn)
        termsBtn.setOnClickListener {
            launchActivity(AgreementActivity::class.java)
        }

        val commentToRating = findViewById<LinearLayoutCompat>(R.id.to_comment_rating)
        commentToRating.setOnClickListener {
            // The store-scheme intent is tried first. resolveActivity returns null when no
            // installed app handles it.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=com.ixveren.livechat_hookup_random_holla")
            }
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // Falls back to the web store page on the same intent. If nothing handles that
                // either, a toast is shown instead of starting an activity.
                intent.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=com.ixveren.livechat_hookup_random_holla")
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    toastShort(this, getString(R.string.google_tip))
                }
            }
        }

        val localShow = findViewById<CheckBox>(R.id.local_show)
        // The box shows the saved setting.
        viewModel.getUserData().observe(this, Observer { localShow.isChecked = it.data?.profile?.settings?.get("show_location") == true })
        // The checkbox stays unchecked when profile or settings is null or when show_location is
        // anything other than Boolean true.
        viewModel.loadUserData()
        // A CheckBox toggles before its click listener runs, so isChecked is already the new state
        // being sent.
        localShow.setOnClickListener {
            val data = JSONObject()
            val datas = JSONObject()
            val show = findViewById<CheckBox>(R.id.local_show)
            datas.put("show_location", show.isChecked)
            // Payload shape is {"settings":{"show_location":<bool>}}, for example
            // {"settings":{"show_location":true}} after checking the box.
            data.put("settings", datas)
            viewModel.postUpdateUserData(data)
            showLoadingDialog()
        }

        viewModel.getUpdateUserData().observe(this, Observer {
            dismissLoadingDialog()
            // On success a fixed success toast is shown. Otherwise the server's message is shown.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                toastShort(this@SettingActivity, getString(R.string.update_succeeded))
            } else {
                toastShort(this@SettingActivity, it.message)
            }
        })


        val deleteRL = findViewById<LinearLayoutCompat>(R.id.delete_account)
        deleteRL.setOnClickListener {
            confirDialog.showDialog(false)
        }
        confirDialog.setOnListener {
            // The delete request is sent with an empty JSON object as its body.
            viewModel.postDeleteAccountData(JSONObject())
            showLoadingDialog()
        }

        viewModel.getDeleteAccountData().observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                AppPreferences.getInstance().isLogin = false
                AppPreferences.getInstance().token = ""
                AppPreferences.getInstance().userId = 0
                confirDialog.dismiss()
                RxBus.post(RxEvents.ConnectOut())
                // As on sign-out, the task is cleared so MainActivity does not stay underneath.
                startActivity(Intent(this, FirstActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                // The screen is finished only on success. On failure it stays open with the server
                // message.
                finish()
            } else {
                toastShort(this@SettingActivity, it.message)
            }
        })

        val cacheClear = findViewById<LinearLayoutCompat>(R.id.clear_cache)
        cacheClear.setOnClickListener {
            CacheUtil.clearAllCache(this@SettingActivity)
            val cacheTv = findViewById<TextView>(R.id.cache_tv)
            // The label is set to a fixed "0KB" instead of being measured again after clearing.
            cacheTv.text = "0KB"

        }
    }
}

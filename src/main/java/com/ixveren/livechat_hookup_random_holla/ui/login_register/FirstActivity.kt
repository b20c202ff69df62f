/*
 * Entry screen of the login flow: it plays a looping background video, asks the account view model
 * for pre-login data keyed by app id and device id, and uses that reply's guest flag to decide
 * what the start button does. In guest mode the button posts a device-based login carrying the
 * selected gender and opens MainActivity once a non-blank api_token comes back; otherwise it opens
 * SignUpEmailActivity. The gender toggle and the sign-in link both forward genderType, so the
 * value picked here travels into the next screen. The video is stopped on pause and prepared again
 * on resume.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginPreResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import org.json.JSONObject

class FirstActivity : ArchActivity<AccountViewModel>() {

    /**
     * Assigned only inside the pre-login observer, so it reflects the server's answer rather than
     * anything chosen on this screen.
     */
    var isGuest = false
    /**
     * Gender code sent in the profile and forwarded in bundles: 1 goes with the man icon and
     * label, 2 with the woman ones, and the select_ll toggle flips between exactly these two
     * values.
     */
    var genderType = 1

    override fun initView() {

        immersiveStatus()
        val videoView: VideoView = findViewById(R.id.video_play)
        // The video comes from the app's own raw resources through an android.resource URI;
        // playback itself is started by the prepared listener that onResume installs.
        val uri: Uri = Uri.parse("android.resource://${packageName}/${R.raw.login_video}")
        videoView.setVideoURI(uri)

        var jsonObject = JSONObject()
        jsonObject.put("app_id",AppConfig.app_id)
        jsonObject.put("udid",DeviceIdUtil.getDeviceId(this))

        // The request goes out before the observer below is attached; observing with a lifecycle
        // owner hands over the latest value once the screen is active, so this order does not lose
        // the reply.
        viewModel.getLoginPreData(jsonObject)

        viewModel.loginDataPre.observe(this, object : Observer<LoginPreResponse>{
            override fun onChanged(loginPreResponse: LoginPreResponse) {
                when(loginPreResponse.errorCode){
                    HttpCode.SUCCESS.code -> {
                        // A success code with null data leaves the start button untouched and
                        // shows no toast.
                        loginPreResponse.data?.let {
                            it ->
                            isGuest = it.method.isGuest
                            if (isGuest){
                                findViewById<TextView>(R.id.start_btn).setText(getString(R.string.start_chatting))
                                findViewById<TextView>(R.id.start_btn).setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(p0: View?) {
                                        login()
                                    }
                                })
                            }else{
                                findViewById<TextView>(R.id.start_btn).setText(getString(R.string.sign_up))
                                findViewById<TextView>(R.id.start_btn).setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(p0: View?) {
                                        // The non-guest path hands the chosen gender to email
                                        // sign-up with is_band false, then finishes so this screen
                                        // is not left beneath it.
                                        var bundle = Bundle()
                                        bundle.putInt("genderType",genderType)
                                        bundle.putBoolean("is_band",false)
                                        launchActivity(SignUpEmailActivity::class.java,bundle)
                                        finish()
                                    }
                                })
                            }
                        }
                    }
                    else -> {
                        // On an error code only the server message is shown; the start button
                        // keeps whatever the layout gave it.
                        toastShort(this@FirstActivity,loginPreResponse.message)
                    }
                }
            }
        })

        findViewById<LinearLayoutCompat>(R.id.select_ll).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Example: genderType starts at 1, so the first tap shows the woman icon and label
                // and sets 2, and a second tap returns to 1.
                if (genderType == 1){
                    findViewById<ImageView>(R.id.gender_image).setImageResource(R.drawable.girl_white)
                    findViewById<TextView>(R.id.gender_name).setText(getString(R.string.is_woman))
                    genderType = 2
                }else{
                    findViewById<ImageView>(R.id.gender_image).setImageResource(R.drawable.man_white)
                    findViewById<TextView>(R.id.gender_name).setText(getString(R.string.is_man))
                    genderType = 1
                }
            }
        })

        findViewById<TextView>(R.id.sign_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The sign-in link forwards the same genderType; SignActivity's back key and
                // toolbar relaunch this screen, which is why it can finish here.
                var bundle = Bundle()
                bundle.putInt("genderType",genderType)
                launchActivity(SignActivity::class.java,bundle)
                finish()
            }
        })

        viewModel.loginData.observe(this, object : Observer<LoginResponse>{
            override fun onChanged(response: LoginResponse) {
                // Dismissed first so the loading dialog opened by login() closes on every outcome,
                // success or error.
                dismissLoadingDialog()
                when(response.errorCode){
                    HttpCode.SUCCESS.code -> {
                        response.data?.let {
                            // Only a non-blank token counts as logged in; a success reply without
                            // one leaves the user on this screen with no message.
                            if (!it.api_token.isNullOrBlank()){
                                startActivity(Intent(this@FirstActivity,MainActivity::class.java))
                                finish()
                            }
                        }

                    }
                    else -> {
                        toastShort(this@FirstActivity,response.message)
                    }
                }
            }
        })
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_first_page
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode){
            // Back is consumed by returning true, so it cannot leave this entry screen.
            KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode,event)
        }
    }

    /**
     * Guest login body: app_id, device udid and a nested profile holding only the gender, for
     * example profile {gender: 2} after one tap on the toggle. The loading dialog shown after the
     * call is closed by the loginData observer.
     */
    fun login(){
        var jsonObject = JSONObject()
        jsonObject.put("app_id",AppConfig.app_id)
        jsonObject.put("udid",DeviceIdUtil.getDeviceId(this))
        var profile = JSONObject()
        profile.put("gender",genderType)
        jsonObject.put("profile",profile)
        viewModel.login(jsonObject)
        showLoadingDialog()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // stopPlayback releases the player, which is why onResume has to prepare the video again.
        if(findViewById<VideoView>(R.id.video_play) != null){
            findViewById<VideoView>(R.id.video_play).stopPlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        if(findViewById<VideoView>(R.id.video_play) != null){
            if(findViewById<VideoView>(R.id.video_play).visibility == View.VISIBLE){
                // The listener is installed again on every resume and runs each time the video
                // finishes preparing.
                findViewById<VideoView>(R.id.video_play).setOnPreparedListener(object :
                    MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        mp.setOnInfoListener(object :MediaPlayer.OnInfoListener{
                            override fun onInfo(
                                mp: MediaPlayer?,
                                what: Int,
                                extra: Int
                            ): Boolean {
                                // Any background set on the view is cleared at the first rendered
                                // frame so the video itself becomes visible.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                                    findViewById<VideoView>(R.id.video_play).setBackgroundColor(Color.TRANSPARENT)
                                }
                                return true
                            }
                        })
                        // Looping keeps the video repeating, so no completion handler is needed.
                        mp.isLooping = true;
                        mp.start()
                    }
                })
                // Reopens the video that onPause released, also when its surface stayed alive.
                findViewById<VideoView>(R.id.video_play).resume()
            }
        }
    }
}

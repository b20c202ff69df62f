/*
 * Email sign-in screen: two text watchers track whether the email passes
 * FormatUtil.confirmEmailLegal and whether the password has at least six characters, and switch
 * next_btn to its active background only when both hold. Pressing next checks the trimmed fields
 * again, posts app id, device udid, email and the MD5 of the password through the account view
 * model, and shows a loading dialog that the loginData observer closes. On a non-blank api_token
 * the screen reports RESULT_OK and finishes, opening MainActivity only when no caller is waiting
 * for a result. The toolbar and the back key both relaunch FirstActivity.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.FormatUtil
import com.ixveren.livechat_hookup_random_holla.utils.Md5Sign
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import org.json.JSONObject

/**
 * 功能描述  ：登录页面
 */
class SignActivity : ArchActivity<AccountViewModel>() {

    /**
     * Written only by the text watchers and used only for the button background; login() validates
     * the fields again on its own.
     */
    private var okEmail = false
    private var okPassword = false

    override fun setContentLayout(): Int {
        return R.layout.activity_sign_in
    }

    override fun initView() {

        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle("")

        findViewById<EditText>(R.id.sign_email).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var emailAddress = s.toString()
                    // Each watcher sets its own flag, then reads the other, so the button looks
                    // active only when both are true; for example, a valid email with password
                    // "12345" keeps the inactive shape until a sixth character arrives.
                    if (FormatUtil.confirmEmailLegal(emailAddress)) {
                        okEmail = true
                        if (okPassword){
                            findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.edite_back)
                        }else{
                            findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.login_register_button_shape)
                        }
                    } else {
                        okEmail = false
                        findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.login_register_button_shape)
                    }
                }
            }

        })
        findViewById<EditText>(R.id.sign_password).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Counts the raw text while login() trims first, so "12345 " turns the button
                    // active yet is rejected there with password_error.
                    if (s.toString().length >= 6) {
                        okPassword = true
                        if (okEmail){
                            findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.edite_back)
                        }else{
                            findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.login_register_button_shape)
                        }
                    } else {
                        okPassword = false
                        findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.login_register_button_shape)
                    }
                }
            }

        })

        viewModel.loginData.observe(this, object : Observer<LoginResponse>{
            override fun onChanged(response: LoginResponse) {
                dismissLoadingDialog()
                when(response.errorCode){
                    HttpCode.SUCCESS.code -> {
                        response.data?.let {
                            if (!it.api_token.isNullOrBlank()){
                                setResult(RESULT_OK)
                                // When this screen was started for a result, the caller receives
                                // RESULT_OK and takes over; when launched plainly, callingActivity
                                // is null and MainActivity is opened instead.
                                if (callingActivity == null) startActivity(Intent(this@SignActivity,MainActivity::class.java))
                                finish()
                            }
                        }
                    }
                    else -> {
                        toastShort(this@SignActivity,response.message)
                    }
                }
            }
        })

        findViewById<TextView>(R.id.next_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                login()
            }
        })

        // Navigation relaunches FirstActivity rather than only finishing, because FirstActivity
        // finished itself before opening this screen.
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setNavigationOnClickListener {
            launchActivity(FirstActivity::class.java)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                // Back also relaunches FirstActivity, for the same reason as the toolbar, and this
                // branch does not call super.
                launchActivity(FirstActivity::class.java)
                return false
            }
            else -> super.onKeyDown(keyCode,event)
        }
    }

    private fun login(){
        var email = findViewById<EditText>(R.id.sign_email).text.toString().trim()
        var password = findViewById<EditText>(R.id.sign_password).text.toString().trim()
        // The check is repeated here because next_btn stays clickable even while it shows the
        // inactive background.
        if (!FormatUtil.confirmEmailLegal(email)) {
            toastShort(this, getString(R.string.email_required))
            return
        }
        if (password.length < 6) {
            toastShort(this, getString(R.string.password_error))
            return
        }
        var jsonObject = JSONObject()
        jsonObject.put("app_id",AppConfig.app_id)
        jsonObject.put("udid",DeviceIdUtil.getDeviceId(this))
        jsonObject.put("email",email)
        // Only the MD5 digest of the trimmed password goes into the request body, not the typed
        // text.
        jsonObject.put("password",Md5Sign.md5(password))
        viewModel.login(jsonObject)
        showLoadingDialog()
    }
}

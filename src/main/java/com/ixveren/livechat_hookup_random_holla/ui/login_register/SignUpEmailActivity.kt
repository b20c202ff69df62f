/*
 * Sign-up step that asks for an email, checks its format locally and then with the server through
 * viewModel.postCheckData. On success it opens SignUpPasswordActivity with the checked email plus
 * the genderType and is_band values from its own intent. A text watcher only recolours the next
 * button as the format becomes valid or invalid.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.utils.FormatUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

class SignUpEmailActivity : ArchActivity<AccountViewModel>() {
    private var genderType: Int? = 0
    private var is_band: Boolean? = false
    /**
     * Set just before the check request and read by the observer, so the next screen gets the
     * address that was sent.
     */
    private var checkedEmail: String? = null
    override fun setContentLayout(): Int {
        return R.layout.activity_sign_up
    }

    override fun initView() {
        immersiveStyle()
        hideToolbar()
        // Falls back to 0 when the key is missing.
        genderType = intent.extras?.getInt("genderType", 0)
        is_band = intent.extras?.getBoolean("is_band", false)
        findViewById<ImageView>(R.id.email_back).setOnClickListener {
            // When is_band is true the screen just closes back to its caller; otherwise it starts
            // FirstActivity.
            if (is_band!!) {
                finish()
            } else {
                launchActivity(FirstActivity::class.java)
            }
        }
        findViewById<EditText>(R.id.email_tv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    val email = p0.toString()
                    // Only the button background changes; clicks are still handled whether the
                    // format is valid or not.
                    if (FormatUtil.confirmEmailLegal(email)) {
                        findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.edite_back)
                    } else {
                        findViewById<TextView>(R.id.next_btn).setBackgroundResource(R.drawable.login_register_button_shape)
                    }
                }
            }
        })
        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            val email = findViewById<EditText>(R.id.email_tv).text.toString().trim()
            // A blank field and a malformed address both show the same email_required message.
            if (email.isBlank()) toastShort(this, getString(R.string.email_required))
            else {
                if (!FormatUtil.confirmEmailLegal(email)) {
                    toastShort(
                        this,
                        getString(R.string.email_required)
                    )
                    return@setOnClickListener
                }
                checkedEmail = email
                viewModel.postCheckData(email)
            }
        }
        // EMAIL_USE gets a fixed local message; any other failure shows the server's message. The
        // loading dialog is dismissed in every branch.
        viewModel.checkEmailData.observe(this) { result ->
            if (result.errorCode == HttpCode.SUCCESS.code) {
                val bundle = Bundle().apply {
                    // The address that was checked, whatever the field holds now.
                    putString("email", checkedEmail)
                    putInt("genderType", genderType!!)
                    putBoolean("is_band", is_band!!)
                }
                launchActivity(SignUpPasswordActivity::class.java, bundle)
            } else if (result.errorCode == HttpCode.EMAIL_USE.code ) toastShort(
                this,
                getString(R.string.email_have_use)
            )
            else toastShort(this, result.message)
            dismissLoadingDialog()
        }
    }

    /**
     * Hardware back always starts FirstActivity, whatever is_band is, and returns without calling
     * super for that key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchActivity(FirstActivity::class.java)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}

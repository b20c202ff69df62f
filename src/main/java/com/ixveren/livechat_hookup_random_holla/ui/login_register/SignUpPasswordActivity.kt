/*
 * Collects the password step of sign-up and passes it on, in hashed form, to
 * SignUpUserNameActivity. It reads email, genderType and is_band from the incoming extras. A
 * TextWatcher restyles the next button as the typed length crosses six characters. The click
 * handler checks the trimmed text again, hashes it with Md5Sign.md5 and forwards everything in a
 * Bundle. The back button only finishes this screen.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.Md5Sign
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import kotlinx.android.synthetic.main.activity_sign_up_password.*

class SignUpPasswordActivity : ArchActivity<AccountViewModel>() {

    private var email:String?=null
    private var genderType:Int?=0
    private var is_band:Boolean?=false

    override fun initView() {
        immersiveStyle()
        hideToolbar()

        email = intent.extras?.getString("email")
        // The default of 2 applies only when extras exist but lack the key; with no extras at all
        // the safe call leaves the field null.
        genderType = intent.extras?.getInt("genderType",2)
        is_band = intent.extras?.getBoolean("is_band",false)

        password_tv.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let {

                    val temp = s.toString()
                    LogUtil.i("////temp:"+temp.length)
                    // The length here is of the untrimmed text, so "   abc" restyles the button
                    // while the click check, which trims, sees only three characters and shows the
                    // error toast.
                    if (temp.length>=6){
                        next_btn.setBackgroundResource(R.drawable.edite_back)
                    }else{
                        next_btn.setBackgroundResource(R.drawable.login_register_button_shape)
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        next_btn.setOnClickListener {

            val passwordString = password_tv.text.toString().trim()
            // A trimmed length under six stops the flow here with a toast, and nothing is
            // launched.
            if (passwordString.length<6){
                toastShort(this,getString(R.string.password_error))
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("email",email)
            // Only the MD5 digest of the trimmed password goes into the bundle, so the plain text
            // never leaves this screen.
            bundle.putString("password",Md5Sign.md5(passwordString))
            bundle.putInt("genderType",genderType!!)
            bundle.putBoolean("is_band",is_band!!)

            // SignUpUserNameActivity reads these same keys, so a renamed key here must be renamed
            // there too.
            launchActivity(SignUpUserNameActivity::class.java,bundle)

        }
        passward_back.setOnClickListener {
            finish()
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_sign_up_password
    }


}

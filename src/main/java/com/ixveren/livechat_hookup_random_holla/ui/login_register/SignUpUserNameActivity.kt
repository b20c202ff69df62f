/*
 * Collects the user name during sign-up and launches SignUpBirthdayActivity. It carries forward
 * the email, password, genderType and is_band values it received. A TextWatcher restyles the next
 * button once the typed text reaches three characters. The click handler requires three characters
 * after trimming, then adds the name to the forwarded values. The back button only finishes this
 * screen.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import kotlinx.android.synthetic.main.activity_sign_up_name.*

class SignUpUserNameActivity : ArchActivity<AccountViewModel>() {

    private var email:String?=null
    private var password:String?=null
    private var genderType:Int?=0
    private var is_band:Boolean?=false

    override fun initView() {
        immersiveStyle()
        hideToolbar()

        email = intent.extras?.getString("email")
        // The password arrives already hashed by SignUpPasswordActivity and is passed on without
        // change.
        password = intent.extras?.getString("password")
        // Missing keys fall back to 2 and false, while missing extras leave the fields null.
        genderType = intent.extras?.getInt("genderType",2)
        is_band = intent.extras?.getBoolean("is_band",false)

        name_tv.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let {

                    val temp = s.toString()
                    // The untrimmed text is tested here, but the click handler tests the trimmed
                    // text, so leading or trailing spaces can make the button look ready when the
                    // name will be rejected.
                    if (temp.length>=3){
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
            val nameString = name_tv.text.toString().trim()
            // A trimmed name shorter than three characters ends the click with a toast, and no
            // bundle is built.
            if (nameString.length<3){
                toastShort(this,getString(R.string.name_error))
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("email",email)
            bundle.putString("password",password)
            // The trimmed name is stored, not the raw field text.
            bundle.putString("name",nameString)
            bundle.putInt("genderType",genderType!!)
            bundle.putBoolean("is_band",is_band!!)

            // SignUpBirthdayActivity expects these five keys under these exact names.
            launchActivity(SignUpBirthdayActivity::class.java,bundle)
        }

        name_back.setOnClickListener {
            finish()
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_sign_up_name
    }



}

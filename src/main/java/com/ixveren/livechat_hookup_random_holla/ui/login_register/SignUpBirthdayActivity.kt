/*
 * Collects a birth date from three number pickers (year np3, month np1, day np2) and sends it,
 * together with the email, password and name from the launching intent, as the last sign-up step.
 * When the is_band extra is true the fields go to viewModel.postUpdateUserData; otherwise a
 * registration body with app id, device id and a nested profile goes to viewModel.login. initView
 * reads the extras, wires the buttons, colours the picker dividers and calls initData for ranges
 * and listeners, then observes loginData and updateUserData. On success either observer opens
 * MainActivity in a fresh task; on failure it shows result.message as a toast.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.vm.AccountViewModel
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.DeviceIdUtil
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.QNumberPicker
import org.json.JSONObject
import java.util.Calendar

class SignUpBirthdayActivity : ArchActivity<AccountViewModel>() {
    /**
     * Sent as the profile gender only on the login path; the default here is replaced by the extra
     * in initView.
     */
    private var genderType: Int? = 0
    private var email: String? = null
    private var name: String? = null
    private var password: String? = null
    /**
     * Day count for the chosen month, written by either picker listener and then copied into
     * np2.maxValue.
     */
    private var maxDay: Int = 0
    /**
     * Read from the extras in initView and decides which request the next button sends.
     */
    private var is_band: Boolean? = false
    override fun initView() {
        immersiveStyle()
        hideToolbar()
        email = intent.extras?.getString("email")
        password = intent.extras?.getString("password")
        name = intent.extras?.getString("name")
        // Falls back to 2 when the extras lack the key, but becomes null when the intent has no
        // extras at all.
        genderType = intent.extras?.getInt("genderType", 2)
        is_band = intent.extras?.getBoolean("is_band", false)
        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            val year = findViewById<QNumberPicker>(R.id.np3).value.toString()
            val month = findViewById<QNumberPicker>(R.id.np1).value.toString()
            val day = findViewById<QNumberPicker>(R.id.np2).value.toString()
            // The parts are not zero padded, so year 1990, month 3 and day 7 give "1990-3-7".
            val birthday = "$year-$month-$day"
            LogUtil.i("/////birthday:$birthday")
            if (is_band!!) {
                var reportMap = JSONObject().apply {
                    put("email", email)
                    put("password", password)
                    put("birthday", birthday)
                    put("nickname", name)
                }
                // This path sends no gender, app id or device id, only the four user fields.
                viewModel.postUpdateUserData(reportMap)
            } else {
                val  jsonObj = JSONObject().apply {
                    put("app_id", AppConfig.app_id)
                    // The device id identifies this install alongside the account fields in the
                    // registration body.
                    put("udid", DeviceIdUtil.getDeviceId(this@SignUpBirthdayActivity))
                    put("email", email)
                    put("password", password)
                    put("profile", JSONObject().apply {
                        put("gender", genderType)
                        put("birthday", birthday)
                        put("nickname", name)
                    })
                }
                viewModel.login(jsonObj)
            }
            // Shown after the request is issued; each observer dismisses it whatever the result.
            showLoadingDialog()
        }

        findViewById<ImageView>(R.id.birthday_back).setOnClickListener {

            finish()
        }

        setNumberPickerDividerColor(findViewById<QNumberPicker>(R.id.np1))
        setNumberPickerDividerColor(findViewById<QNumberPicker>(R.id.np2))
        setNumberPickerDividerColor(findViewById<QNumberPicker>(R.id.np3))
        initData()
        // Success needs both the success code and a non-blank api_token. A success without a token
        // only dismisses the dialog and stays on this screen with no message.
        viewModel.loginData.observe(this) { result ->
            dismissLoadingDialog()
            if (result.errorCode == HttpCode.SUCCESS.code) {
                if (result.data != null && !result.data.api_token.isNullOrBlank() ) {
                    val i = Intent(this, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops the whole sign-up stack, so back from
                    // MainActivity does not return to these screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    finish()
                }
            } else toastShort(this, result.message)
        }
        // Unlike the login observer, this one needs only the success code, with no token check.
        viewModel.updateUserData.observe(this) { result ->
            dismissLoadingDialog()
            if (result.errorCode == HttpCode.SUCCESS.code) {
                val i = Intent(this, MainActivity::class.java)
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()

            } else toastShort(this, result.message)
        }
    }


    private fun initData() {
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar months are zero-based, so adding 1 gives the 1..12 range used by np1.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DATE]


        // Offers adult birth years, from 100 years ago up to 18 years ago, starting 18 years ago.
        findViewById<QNumberPicker>(R.id.np3).maxValue = year - 18
        findViewById<QNumberPicker>(R.id.np3).value = year - 18
        findViewById<QNumberPicker>(R.id.np3).minValue = year - 100
        findViewById<QNumberPicker>(R.id.np1).maxValue = 12
        findViewById<QNumberPicker>(R.id.np1).value = month
        findViewById<QNumberPicker>(R.id.np1).minValue = 1
        // Day range starts at the length of the shown month in the shown year.
        findViewById<QNumberPicker>(R.id.np2).maxValue = Calendar.getInstance().apply { set(year - 18, month - 1, 1) }.getActualMaximum(Calendar.DATE)
        findViewById<QNumberPicker>(R.id.np2).value = day
        findViewById<QNumberPicker>(R.id.np2).minValue = 1
        findViewById<QNumberPicker>(R.id.np3)
            .setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, i: Int, i2: Int) {
                    // The year only affects the day count in February
                    if (findViewById<QNumberPicker>(R.id.np1).value != 2) return
                    // i2 is the newly chosen year: 2004 % 4 == 0 gives 29, while 2003 gives 28.
                    maxDay = if (i2 % 4 == 0) {
                        29
                    } else {
                        28
                    }
                    findViewById<QNumberPicker>(R.id.np2).maxValue = maxDay
                }
            })
        findViewById<QNumberPicker>(R.id.np1)
            .setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, i: Int, i2: Int) {
                    // i2 is the newly chosen month. For February the day count uses the year now
                    // shown in np3, with the same divisible-by-4 rule as the year listener.
                    maxDay = when (i2) {
                        3, 5, 7, 8, 10, 12, 1 -> 31
                        2 -> {
                            if (findViewById<QNumberPicker>(R.id.np3).value % 4  == 0) {
                                29
                            } else {
                                28
                            }
                        }
                        else -> 30
                    }
                    findViewById<QNumberPicker>(R.id.np2).maxValue = maxDay
                }
            })
    }

    // Recolors the picker's private selection divider via reflection
    private fun setNumberPickerDividerColor(numberPicker: NumberPicker) {
        // Only fields declared on NumberPicker itself are searched, not fields added by a
        // subclass.
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    // Each picker gets its own drawable, stored into the field of the given
                    // instance.
                    val colorDrawable = ColorDrawable(resources.getColor(R.color.color_777777))
                    pf[numberPicker] = colorDrawable
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                // Stops at the first match. If no field has that name, the picker is left
                // unchanged and nothing is thrown.
                break
            }
        }
    }

    /**
     * Absent and unknown SIM states count as no SIM; any other state, such as locked or not ready,
     * counts as present. The result is logged under the tag "try".
     */
    fun hasSimCard(): Boolean {
        val telephony = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val hasSim = when (telephony.simState) {
            TelephonyManager.SIM_STATE_ABSENT -> false
            TelephonyManager.SIM_STATE_UNKNOWN -> false
            else -> true
        }
        Log.d("try", if (hasSim) "有SIM卡" else "无SIM卡")
        return hasSim
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_sign_up_birthday
    }
}

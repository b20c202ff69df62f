/*
 * Shows a bottom sheet with three match options and a coupon count, and reports the option the
 * user taps to a listener. Callers pass the prices with setData and the coupon count with
 * setBalance, then show the dialog. onCreate reads the stored price only once, so setData must
 * come before creation; setBalance works before or after. Each tap sets a type code (0, 1 or 2)
 * and reads the text of that option's number view. It then restyles all three options so only the
 * tapped one looks selected, and calls sendCharge with both values.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class GenderDialog(context: Context) : AbstractBottomDialog(context) {

    /**
     * Receives sendCharge from every option tap; each click handler dereferences it with !!, so it
     * has to be set before any option is tapped.
     */
    private var onOptionListener: OptionListener? = null
    /**
     * Read only in onCreate, so a later setData call does not refresh the three number views.
     */
    private var match: IniResponse.Data.MatchPrice? = null
    /**
     * Code of the last tapped option: 0 for the first, 1 for the second, 2 for the third; it stays
     * 0 until a tap.
     */
    private var type = 0
    /**
     * Kept here so onCreate can show a count that was set before the views existed.
     */
    private var balanceCoupon = 0
    /**
     * Taken from the tapped option's number view at tap time, so it carries whatever text that
     * view shows, not a value read from match.
     */
    private var balance: String?=null

    /**
     * type is the option code and balance is that option's displayed number as text; for example,
     * with female at 20, tapping the second option gives sendCharge(1, "20").
     */
    interface OptionListener {
        fun sendCharge(type: Int, balance: String)
    }

    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }

    override fun setContentLayout() = R.layout.layout_gender_pop

    /**
     * The listeners are attached before the numbers are filled, which works because they read the
     * number views only when tapped.
     */
    override fun onCreate() {
        super.onCreate()
        selectOption()
        // With no price set, the three number views keep the text the layout gives them.
        match?.run {
            findViewById<TextView>(R.id.first_num).text = both.toString()
            findViewById<TextView>(R.id.second_num).text = female.toString()
            findViewById<TextView>(R.id.third_num).text = male.toString()
        }
        findViewById<TextView>(R.id.coupon_num).text = balanceCoupon.toString()
    }

    /**
     * Wires the three options as a single-choice group by having each handler repaint all three.
     * The tapped option gets gender_select_shape, white text and its "_on" icon, and the other two
     * get gender_unselect_shape, color_4D1111 and their plain icons. Adding or changing an option
     * means editing every handler.
     */
    private fun selectOption() {
        findViewById<LinearLayoutCompat>(R.id.first_option).setOnClickListener {
            balance= findViewById<TextView>(R.id.first_num).text.toString()
            type =0
            findViewById<LinearLayoutCompat>(R.id.first_option).setBackgroundResource(R.drawable.gender_select_shape)
            findViewById<TextView>(R.id.first_title).setTextColor(context.resources.getColor(R.color.white))
            findViewById<TextView>(R.id.first_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.both_on,0,0)
            findViewById<TextView>(R.id.first_num).setTextColor(context.resources.getColor(R.color.white))

            findViewById<LinearLayoutCompat>(R.id.second_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.second_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.second_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.female,0,0)
            findViewById<TextView>(R.id.second_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            findViewById<LinearLayoutCompat>(R.id.third_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.third_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.third_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.male,0,0)
            findViewById<TextView>(R.id.third_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            // Fires on every tap, including a repeat tap on the option that is already selected.
            onOptionListener!!.sendCharge(type,balance!!)
        }

        findViewById<LinearLayoutCompat>(R.id.second_option).setOnClickListener {
            type =1
            balance= findViewById<TextView>(R.id.second_num).text.toString()
            findViewById<LinearLayoutCompat>(R.id.first_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.first_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.first_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.both,0,0)
            findViewById<TextView>(R.id.first_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            findViewById<LinearLayoutCompat>(R.id.second_option).setBackgroundResource(R.drawable.gender_select_shape)
            findViewById<TextView>(R.id.second_title).setTextColor(context.resources.getColor(R.color.white))
            findViewById<TextView>(R.id.second_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.female_on,0,0)
            findViewById<TextView>(R.id.second_num).setTextColor(context.resources.getColor(R.color.white))

            findViewById<LinearLayoutCompat>(R.id.third_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.third_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.third_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.male,0,0)
            findViewById<TextView>(R.id.third_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            onOptionListener!!.sendCharge(type,balance!!)
        }
        findViewById<LinearLayoutCompat>(R.id.third_option).setOnClickListener {
            balance= findViewById<TextView>(R.id.third_num).text.toString()
            type =2
            findViewById<LinearLayoutCompat>(R.id.first_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.first_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.first_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.both,0,0)
            findViewById<TextView>(R.id.first_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            findViewById<LinearLayoutCompat>(R.id.second_option).setBackgroundResource(R.drawable.gender_unselect_shape)
            findViewById<TextView>(R.id.second_title).setTextColor(context.resources.getColor(R.color.color_4D1111))
            findViewById<TextView>(R.id.second_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.female,0,0)
            findViewById<TextView>(R.id.second_num).setTextColor(context.resources.getColor(R.color.color_4D1111))

            findViewById<LinearLayoutCompat>(R.id.third_option).setBackgroundResource(R.drawable.gender_select_shape)
            findViewById<TextView>(R.id.third_title).setTextColor(context.resources.getColor(R.color.white))
            findViewById<TextView>(R.id.third_title).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.male_on,0,0)
            findViewById<TextView>(R.id.third_num).setTextColor(context.resources.getColor(R.color.white))

            onOptionListener!!.sendCharge(type,balance!!)
        }


    }


    /**
     * A null argument is ignored, so an earlier price stays in place instead of being cleared.
     */
    fun setData(match: IniResponse.Data.MatchPrice?) {
        match?.run { this@GenderDialog.match = match }
    }

    /**
     * The value is stored first so onCreate can show it if this runs before the views exist; the
     * null check skips the direct update in that case.
     */
    fun setBalance(balance: Int) {
        this.balanceCoupon = balance
        if (findViewById<TextView>(R.id.coupon_num) != null) {
            findViewById<TextView>(R.id.coupon_num).text = balanceCoupon.toString()
        }
    }
}

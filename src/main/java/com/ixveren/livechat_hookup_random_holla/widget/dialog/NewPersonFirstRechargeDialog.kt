/*
 * A centered dialog shows the first-recharge offer passed to setData before creation: the token
 * amount, the original price struck through, the current price and the percentage saved. The
 * discount button passes the offer's code to the listener. If no offer was set, the fields keep
 * their layout text and the discount button gets no handler. The close image only dismisses.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class NewPersonFirstRechargeDialog(context: Context) : AbstractCenterDialog(context) {

    private var first_recharge:UserInfoResponse.Data.Activity.FirstRecharge?=null
    private var listener:((String)->Unit)?=null

    fun setOnListener(listener: (String) -> Unit){
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.recharge_btn).setOnClickListener {
            dismiss()
        }
        first_recharge?.let {
            findViewById<TextView>(R.id.discount_num).text = it.token_amount.toString()
            findViewById<TextView>(R.id.original_price).text = it.original_price.toString()
            findViewById<TextView>(R.id.price_tv).text = it.price.toString()
            // The rate is the saving as a share of the original price, scaled to percent and
            // truncated by toInt.
            val saving = it.original_price - it.price
            val rate = (saving / it.original_price * 100).toInt()
            // The label is the rate, a percent sign and a space, then the localized discount text,
            // so a rate of 40 starts with "40% ".
            findViewById<TextView>(R.id.rate_discount).text = rate.toString()+"% ${context.getString(R.string.discount_money)}"
            // Strike-through is added to the paint's other flags, anti-aliasing included.
            findViewById<TextView>(R.id.original_price).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
            findViewById<TextView>(R.id.discount_btn).setOnClickListener {
                // The code is read from the stored offer when the button is tapped, and the
                // listener must already be set, since it is dereferenced without a null check.
                listener!!.invoke(first_recharge!!.code)
            }
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.news_first_recharge_dialog
    }

    fun setData(first_recharge:UserInfoResponse.Data.Activity.FirstRecharge){
        this.first_recharge = first_recharge
    }
}

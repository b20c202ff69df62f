/*
 * Renders token packs for purchase, each row showing the dollar price and a token amount. One
 * chargeType field, changed through setType, switches every row bound afterwards between two
 * modes. The plain mode shows only the token amount. The bonus mode shows the original amount, the
 * extra tokens and a percentage label.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse

class PaymentAdapter(data: List<StoreResponse.Data.Tokens.Items>) :
    BaseQuickAdapter<StoreResponse.Data.Tokens.Items, PaymentAdapter.ViewHolder>(
        R.layout.layout_charge_item,
        data
    ) {

    /**
     * Starts at 2, the plain mode. A new value only reaches rows bound after setType, so visible
     * rows keep their old look until they are rebound.
     */
    private var chargeType=2

    override fun convert(holder: ViewHolder?, item: StoreResponse.Data.Tokens.Items?) {
        holder!!.moneyNum.text="$"+item!!.price
        if (chargeType==2) {
            holder.couponNum.text=item.token_amount.toString()
            holder.couponNum1.visibility=View.GONE
            holder.rechargeRate.visibility=View.GONE
        } else {
            holder.couponNum.text=item.original_token_amount.toString()
            holder.couponNum1.visibility=View.VISIBLE
            holder.couponNum1.text="+"+(item.token_amount-item.original_token_amount).toString()
            holder.rechargeRate.visibility=View.VISIBLE
            // Bonus tokens as a percentage of the original amount
            val num=((item.token_amount-item.original_token_amount).toDouble()/item.original_token_amount*100).toInt()
            // Example: token_amount 4 and original_token_amount 3 give a bonus of 1, and 1.0 / 3 *
            // 100 = 33.33 is truncated by toInt to 33. The row then reads "3", "+1" and "33%OFF".
            holder.rechargeRate.text=num.toString()+"%OFF"
        }
    }

    fun setType(type:Int) {
        chargeType=type
    }
    inner class ViewHolder (itemView: View) : BaseViewHolder(itemView){
        val moneyNum:TextView= itemView.findViewById(R.id.money_num)
        val couponNum:TextView= itemView.findViewById(R.id.coupon_num)
        val couponNum1:TextView= itemView.findViewById(R.id.coupon_num_1)
        val rechargeRate:TextView= itemView.findViewById(R.id.recharge_rate)
        val rechargeBtn:RelativeLayout= itemView.findViewById(R.id.recharge_btn)
    }

}

/*
 * Lists the purchasable items of a token package with their price. Depending on the type passed
 * in, each row shows either a plain token amount or a base amount plus a bonus and a percentage
 * badge.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse

class ReChargeListAdapter(data: List<StoreResponse.Data.Tokens.Items>,type:Int
) : BaseQuickAdapter<StoreResponse.Data.Tokens.Items, ReChargeListAdapter.ViewHolder>(
    R.layout.charge_list_item, data) {

    /**
     * Set once in the constructor; type 2 shows only token_amount, and any other value shows the
     * bonus breakdown.
     */
    private var chargeType = type
    override fun convert(holder: ViewHolder?, item: StoreResponse.Data.Tokens.Items?) {
        holder!!.moneyTv.text = "$" + item!!.price
        if (chargeType == 2) {
            holder.freePrice.text = item.token_amount.toString()
            holder.giftPrice.visibility = View.GONE
            holder.priceRate.visibility = View.GONE
        } else {
            holder.freePrice.text = item.original_token_amount.toString()
            holder.giftPrice.visibility = View.VISIBLE
            // Example: original_token_amount 100 and token_amount 120 show "100", "+20" and a rate
            // of 20, giving "20%OFF".
            holder.giftPrice.text = "+" + (item.token_amount - item.original_token_amount)
            holder.priceRate.visibility = View.VISIBLE
            // The division is done in Double and truncated by toInt, so a bonus of 125 on a base
            // of 1000 gives 12.5 and then 12.
            val ratePercent= ((item.token_amount - item.original_token_amount).toDouble()/item.original_token_amount*100).toInt()
            holder.priceRate.text = "$ratePercent%OFF"
        }
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Force-unwrapped lookups fail at holder creation if charge_list_item lacks one of these
         * ids.
         */
        val priceRate = itemView.findViewById<TextView>(R.id.price_rate)!!
        val moneyTv = itemView.findViewById<TextView>(R.id.money_tv)!!
        val freePrice = itemView.findViewById<TextView>(R.id.free_price)!!
        val giftPrice = itemView.findViewById<TextView>(R.id.gift_price)!!
    }

}

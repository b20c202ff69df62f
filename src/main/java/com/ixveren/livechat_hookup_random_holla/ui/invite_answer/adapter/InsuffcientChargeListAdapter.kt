/*
 * Renders token packages as price cards, with one card highlighted. convert binds each row and
 * compares its adapter position with selectPosition to choose the selected or plain background,
 * whether the rate icon shows, and the text colours. setSelectItem changes that position and
 * rebinds every row.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse

class InsuffcientChargeListAdapter(data : MutableList<StoreResponse.Data.Tokens.Items>) : BaseQuickAdapter<StoreResponse.Data.Tokens.Items, InsuffcientChargeListAdapter.ViewHolder>(R.layout.insuffcient_charge_list_item,data) {
    /**
     * Starts at 0, so the first package shows as selected before any call to setSelectItem.
     */
    private var selectPosition = 0
    override fun convert(holder: ViewHolder, item: StoreResponse.Data.Tokens.Items) {
        holder.moneyTv.text = "$" + item.price
        holder.freePrice.text = item.token_amount.toString()
        holder.giftPrice.visibility = View.GONE
        // Each branch sets every styled property, so a recycled view never keeps the previous
        // row's highlight.
        if (selectPosition == holder.adapterPosition){
            holder.rechargeItem.setBackgroundResource(R.drawable.insuffcvient_charege_list_select_shape)
            holder.priceRate.visibility = View.VISIBLE
            holder.freePrice.setTextColor(mContext.resources.getColor(R.color.white))
            holder.giftPrice.setTextColor(mContext.resources.getColor(R.color.white))
        }else{
            holder.rechargeItem.setBackgroundResource(R.drawable.insuffcvient_charege_list_shape)
            holder.priceRate.visibility = View.GONE
            holder.freePrice.setTextColor(mContext.resources.getColor(R.color.back_1925))
            holder.giftPrice.setTextColor(mContext.resources.getColor(R.color.back_1925))
        }
    }
    /**
     * notifyDataSetChanged rebinds all rows, not just the old and new selection, so the previous
     * card loses its highlight in the same pass.
     */
    fun setSelectItem(selectPosition : Int){
        this.selectPosition = selectPosition
        notifyDataSetChanged()
    }

    inner class ViewHolder (itemView : View) : BaseViewHolder(itemView) {
        /**
         * The !! makes construction throw at once if the item layout lacks one of these ids.
         */
        val rechargeItem = itemView.findViewById<LinearLayoutCompat>(R.id.recharge_item)!!
        val moneyTv = itemView.findViewById<AppCompatTextView>(R.id.money_tv)!!
        val giftPrice = itemView.findViewById<AppCompatTextView>(R.id.gift_price)!!
        val freePrice = itemView.findViewById<AppCompatTextView>(R.id.free_price)!!
        val priceRate = itemView.findViewById<AppCompatImageView>(R.id.price_rate)!!
    }
}

/*
 * Binds check-in entries into layout_sign_item cells, showing each entry's token reward and name.
 * The isChecked flag drives both the selected state of coupon_ll and the day label color. Both
 * branches write both values, so a reused holder never keeps the previous entry's state.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SignListResponse

class SignInAdapter(data: List<SignListResponse.Data.Checkins>) : BaseQuickAdapter<SignListResponse.Data.Checkins, SignInAdapter.ViewHolder>(R.layout.layout_sign_item,data) {
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView){
        val couponNum = itemView.findViewById<TextView>(R.id.coupon_num)!!
        val dayNum = itemView.findViewById<TextView>(R.id.day_num)!!
        val couponLl = itemView.findViewById<LinearLayoutCompat>(R.id.coupon_ll)!!
    }
    override fun convert(holder: ViewHolder?, item: SignListResponse.Data.Checkins?) {
        // The reward is prefixed with a plus sign, so a token_amount of 5 shows as +5; a null item
        // or holder throws here.
        holder!!.couponNum.text = "+"+item!!.token_amount.toString()
        holder.dayNum.text = item.name

        if(item.isChecked){
            holder.couponLl.isSelected = true
            holder.dayNum.setTextColor(mContext.resources.getColor(R.color.text_3e9))
        }else{
            holder.couponLl.isSelected = false
            holder.dayNum.setTextColor(mContext.resources.getColor(R.color.white))

        }

    }
}

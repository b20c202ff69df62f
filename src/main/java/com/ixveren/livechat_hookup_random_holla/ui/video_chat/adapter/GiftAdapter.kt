/*
 * Fills gift rows from the list passed in: convert loads each gift's icon with Glide and sets its
 * name and price. The ViewHolder finds the three views once per row view, and convert refills them
 * for each item bound.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse

class GiftAdapter(data: List<GiftResponse.Data.Gifts>) :
    BaseQuickAdapter<GiftResponse.Data.Gifts, GiftAdapter.ViewHolder>(
        R.layout.layout_gift_item,
        data
    ) {

    override fun convert(holder: ViewHolder?, item: GiftResponse.Data.Gifts?) {
        // The same placeholder is used while loading and after a failed load. A recycled row
        // therefore shows the placeholder rather than an old gift's icon.
        Glide.with(mContext)
            .load(item!!.giftIcon)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(holder!!.giftIcon)
        holder.giftName.text=item.name
        holder.giftMoney.text=item.price.toString()
    }
    inner class ViewHolder (itemView: View) : BaseViewHolder(itemView){
        val giftIcon:ImageView= itemView.findViewById(R.id.gift_icon)
        val giftName:TextView= itemView.findViewById(R.id.gift_name)
        val giftMoney:TextView= itemView.findViewById(R.id.gift_money)
    }

}

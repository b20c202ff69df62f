/*
 * Binds single-person ranking rows: avatar, nickname, rank number and score, with an icon beside
 * the score chosen by the list type given at construction. Avatars load through Glide, with the
 * placeholder drawable shown while loading, on error, and when the head is null or blank.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.adapter

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import de.hdodenhof.circleimageview.CircleImageView

class OtherRankAdapter(data: List<BankResponse.Data.Rank>,type:Int) :  BaseQuickAdapter<BankResponse.Data.Rank, OtherRankAdapter.ViewHolder>(R.layout.other_rank_list_item,data) {
    /**
     * Fixed for the adapter's whole life, so every row gets the same score icon.
     */
    private var bankType = type
    override fun convert(holder: ViewHolder, item: BankResponse.Data.Rank) {
        // profile is read without a null check because its type is non-null here.
        item.profile.let { profile ->
            if (!profile.head.isNullOrBlank())   {
                Glide.with(mContext).load(profile.head).placeholder(R.drawable.img_holder_rank).error(R.drawable.img_holder_rank).into(holder.imgAvatar)
            }else holder.imgAvatar.setImageResource(R.drawable.img_holder_rank)
            holder.userNameTv.text = profile.nickname
        }

        // Rank numbering starts at 4, as in the lover list: position 0 shows "4".
        holder.numTv.text = (holder.adapterPosition+4).toString()
        holder.userFirNum.text = item.score.toString()
        // Types 1, 2 and 3 set the left drawable of the score text; any other type sets no icon.
        when (bankType) {
            1 -> {
                holder.userFirNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
            }
            2 -> {
                holder.userFirNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
            }
            3 -> {
                holder.userFirNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
            }
        }
    }

    inner class ViewHolder(itemView: View):BaseViewHolder(itemView){
        val imgAvatar:CircleImageView = itemView.findViewById(R.id.img_avatar)
        val numTv:TextView = itemView.findViewById(R.id.num_tv)
        val userNameTv:TextView = itemView.findViewById(R.id.user_name_tv)
        val userFirNum:TextView = itemView.findViewById(R.id.user_fir_num)
    }
}

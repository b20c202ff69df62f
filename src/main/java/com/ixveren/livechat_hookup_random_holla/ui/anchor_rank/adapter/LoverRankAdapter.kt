/*
 * Binds ranked pairs into a list: each row holds two avatars and two names, a rank number and a
 * score. convert fills the man-side views from the item's own profile and the other views from the
 * profile inside other_people. Avatars load through Glide, with the placeholder drawable shown
 * while loading, on error, and when the head URL is blank.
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

class LoverRankAdapter(data: List<BankResponse.Data.Rank>) :  BaseQuickAdapter<BankResponse.Data.Rank, LoverRankAdapter.ViewHolder>(
    R.layout.lover_rank_list_item,data) {
    override fun convert(holder: ViewHolder, item: BankResponse.Data.Rank) {
        item.profile?.let{
            // A null or blank head gets the placeholder set directly instead of a Glide load.
            if (!it.head.isNullOrBlank())   {
                Glide.with(mContext).load(it.head).placeholder(R.drawable.img_holder_rank).error(
                    R.drawable.img_holder_rank).into(holder.imgManAvatar)
            }else holder.imgManAvatar.setImageResource(R.drawable.img_holder_rank)
            holder.userManNameTv.text = it.nickname
        } ?: run {
            // A row without a profile or partner resets its views, so a recycled holder shows
            // nothing of the previous row.
            holder.imgManAvatar.setImageResource(R.drawable.img_holder_rank)
            holder.userManNameTv.text = null
        }

        item.other_people?.let {
            it.profile?.let { it1 ->
                if (!it1.head.isNullOrBlank())   {
                    Glide.with(mContext).load(it1.head).placeholder(R.drawable.img_holder_rank).error(
                        R.drawable.img_holder_rank).into(holder.imgAvatar)

                }else holder.imgAvatar.setImageResource(R.drawable.img_holder_rank)

                holder.userNameTv.text = it1.nickname
            }

        } ?: run {
            holder.imgAvatar.setImageResource(R.drawable.img_holder_rank)
            holder.userNameTv.text = null
        }



        // Rank numbers start at 4, so adapter position 0 shows "4" and position 5 shows "9".
        holder.numTv.text = (holder.adapterPosition+4).toString()
        // The score is shown as its plain toString form, with no formatting.
        holder.userFirNum.text = item.score.toString()
    }

    /**
     * Looks up each row view once when the holder is created, so convert only has to set values.
     */
    inner class ViewHolder(itemView: View):BaseViewHolder(itemView){
        val imgAvatar:CircleImageView = itemView.findViewById(R.id.img_avatar)
        val imgManAvatar:CircleImageView = itemView.findViewById(R.id.img_man_avatar)
        val numTv:TextView = itemView.findViewById(R.id.num_tv)
        val userNameTv:TextView = itemView.findViewById(R.id.user_name_tv)
        val userManNameTv:TextView = itemView.findViewById(R.id.user_man_name_tv)
        val userFirNum:TextView = itemView.findViewById(R.id.user_fir_num)
    }
}

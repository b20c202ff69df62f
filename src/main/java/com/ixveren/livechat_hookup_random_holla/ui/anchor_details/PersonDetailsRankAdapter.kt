/*
 * Binds ranking entries to list rows: convert loads each entry's profile head image into a
 * circular avatar and marks the first three list positions with a badge. The inner ViewHolder
 * finds the avatar and badge views once per inflated row, and convert reuses them each time that
 * holder is bound to another item.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import de.hdodenhof.circleimageview.CircleImageView

class PersonDetailsRankAdapter(data: List<BankResponse.Data.Rank>) : BaseQuickAdapter<BankResponse.Data.Rank, PersonDetailsRankAdapter.ViewHolder>(
    R.layout.details_lnt_rank_list_item,data){
    override fun convert(helper: ViewHolder?, item: BankResponse.Data.Rank?) {
        // Entries must not be null, since the !! throws on a null item.
        val profile = item!!.profile
        if (!profile.head.isNullOrBlank()) {
            Glide.with(mContext).load(profile.head).placeholder(R.drawable.img_place_head).error(
                R.drawable.img_place_head
            ).into(helper!!.imgAvatar)
        } else {
            // The placeholder is set explicitly so that a recycled holder does not keep the
            // previous row's avatar.
            helper!!.imgAvatar.setImageResource(R.drawable.img_place_head)
        }

        // Top three positions get a rank badge; a holder reused for any other row hides it
        when(helper.adapterPosition){
            0 ->{
                helper.numIv.visibility=View.VISIBLE
                helper.numIv.setImageResource(R.drawable.one)
            }
            1->{
                helper.numIv.visibility=View.VISIBLE
                helper.numIv.setImageResource(R.drawable.two)
            }
            2 ->{
                helper.numIv.visibility=View.VISIBLE
                helper.numIv.setImageResource(R.drawable.three)

            }
            else -> helper.numIv.visibility = View.GONE
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imgAvatar: CircleImageView = itemView.findViewById(R.id.img_avatar)
        val numIv: ImageView = itemView.findViewById(R.id.num_iv)

    }
}

/*
 * Shows the avatars of the other people in a list of match records as circular images. For each
 * row, convert walks item, other_people and profile, and has Glide load the profile's head URL
 * only when every level is present and head is not blank; in every other case it sets the
 * placeholder drawable directly.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter

import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchRecordListResponse

import de.hdodenhof.circleimageview.CircleImageView

class MatchHistoryAnchorAdapter(data: List<MatchRecordListResponse.Data.Matches>) :
    BaseQuickAdapter<MatchRecordListResponse.Data.Matches, MatchHistoryAnchorAdapter.ViewHolder>(
        R.layout.match_anchor_history_image_item, data
    ) {
    /**
     * Each fallback branch sets the placeholder explicitly, so a recycled row replaces the avatar
     * it showed before; for example, a match whose other_people is null shows img_place_holder.
     */
    override fun convert(holder: ViewHolder?, item: MatchRecordListResponse.Data.Matches?) {
        if (null != item) {
            val otherPeople = item?.other_people
            if (null != otherPeople) {
                val profile = otherPeople?.profile
                if (null != profile) {
                    // isNullOrBlank sends null, empty and whitespace-only heads, such as "  ", to
                    // the placeholder without starting a Glide request.
                    if (profile.head.isNullOrBlank()) {
                        holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
                    } else {
                        // Glide shows the placeholder while the URL loads and again if the load
                        // fails.
                        Glide.with(mContext)
                            .load(profile.head)
                            .placeholder(R.drawable.img_place_holder)
                            .error(R.drawable.img_place_holder)
                            .into(holder!!.hotItem)
                    }
                } else {
                    holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
                }
            } else {
                holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
            }
        } else {
            holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val hotItem: CircleImageView = itemView.findViewById(R.id.match_user_avatar)
    }
}

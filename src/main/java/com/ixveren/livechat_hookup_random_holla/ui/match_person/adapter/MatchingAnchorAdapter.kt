/*
 * Shows anchors from an anchor list response as rows with a circular avatar and a nickname.
 * convert reads each item's profile: Glide loads a non-blank head URL, showing the placeholder
 * while loading and on error, while a null or blank head sets the placeholder directly. The
 * nickname is then copied into the name view.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter

import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse

import de.hdodenhof.circleimageview.CircleImageView

class MatchingAnchorAdapter(data: List<AnchorListResponse.Data.Anchors>) :
    BaseQuickAdapter<AnchorListResponse.Data.Anchors, MatchingAnchorAdapter.ViewHolder>(
        R.layout.match_anchor_image_item, data
    ) {
    /**
     * As in the history list, each missing level falls back to the placeholder and no name, so
     * recycled rows drop the old avatar and name.
     */
    override fun convert(holder: ViewHolder?, item: AnchorListResponse.Data.Anchors?) {
        if (null != item) {
            val profile = item?.profile
            if (null != profile) {
                // Null, empty and whitespace-only heads skip Glide, but the nickname is still set
                // below, so a profile with head "" shows the placeholder next to its name.
                if (profile?.head.isNullOrBlank()) {
                    holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
                } else {
                    Glide.with(mContext)
                        .load(profile?.head)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(holder!!.hotItem)
                }
                // holder was dereferenced with !! in both branches above, so it is smart-cast to
                // non-null here; a null nickname clears the text.
                holder.nameTv.text = profile?.nickname
            } else {
                holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
                holder.nameTv.text = null
            }
        } else {
            holder!!.hotItem.setImageResource(R.drawable.img_place_holder)
            holder.nameTv.text = null
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val hotItem: CircleImageView = itemView.findViewById(R.id.match_user_avatar)
        val nameTv: TextView = itemView.findViewById(R.id.match_user_name)
    }
}

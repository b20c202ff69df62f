/*
 * Fills following_list_item rows with followed accounts, using the same layout and view lookups as
 * FollowersAdapter. convert loads the avatar and sets the nickname and relative follow time. It
 * wires both the delete and message buttons to one item-child listener, which must tell them apart
 * by the clicked view's id.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowingResponse
import com.ixveren.livechat_hookup_random_holla.utils.DateDuritonUtil

import de.hdodenhof.circleimageview.CircleImageView

class FollowingAdapter(data: List<FollowingResponse.Data.Followings>
) : BaseQuickAdapter<FollowingResponse.Data.Followings, FollowingAdapter.ViewHolder>(
    R.layout.following_list_item, data) {

    override fun convert(holder: ViewHolder?, item: FollowingResponse.Data.Followings?) {
        item!!.profile.let { it ->
            if (!it.head.isNullOrBlank()) {
                Glide.with(mContext).load(it.head)
                    .placeholder(R.drawable.img_place_head)
                    .error(R.drawable.img_place_head)
                    .into(holder!!.imgAvatar)
            } else {
                holder!!.imgAvatar.setImageResource(R.drawable.img_place_head)
            }

            holder.nameTv.text = it.nickname
            holder.timeTv.text = DateDuritonUtil().diffDate(item.followed_at * 1000, mContext)

            // Listeners are reassigned on every bind, so a recycled row never keeps the callback
            // of its previous item.
            holder.deleteBtn.setOnClickListener {
                // 删除
                onItemChildClickListener?.onItemChildClick(this@FollowingAdapter, it, holder.adapterPosition)
            }
            // Same callback as delete; only the passed view differs, and adapterPosition is read
            // at tap time.
            holder.messageBtn.setOnClickListener {
                // 聊天
                onItemChildClickListener?.onItemChildClick(this@FollowingAdapter, it, holder.adapterPosition)
            }

        }
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Force-unwrapped lookups make a missing id fail when the holder is created rather than
         * during binding.
         */
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.img_avatar)!!
        val deleteBtn = itemView.findViewById<ImageView>(R.id.delete_btn)!!
        val messageBtn = itemView.findViewById<ImageView>(R.id.message_btn)!!
        val nameTv = itemView.findViewById<TextView>(R.id.name_tv)!!
        val timeTv = itemView.findViewById<TextView>(R.id.time_tv)!!

    }
}

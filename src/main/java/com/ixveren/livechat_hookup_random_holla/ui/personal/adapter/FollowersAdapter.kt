/*
 * Binds follower records into rows of the following_list_item layout through BaseQuickAdapter,
 * which calls convert once per visible row with a ViewHolder that caches the row's views. Each row
 * shows the follower's avatar, nickname and a relative follow time. It hides the delete button and
 * forwards message taps to the adapter's item-child listener.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowerResponse
import com.ixveren.livechat_hookup_random_holla.utils.DateDuritonUtil

import de.hdodenhof.circleimageview.CircleImageView

class FollowersAdapter(data: List<FollowerResponse.Data.Followers>
) : BaseQuickAdapter<FollowerResponse.Data.Followers, FollowersAdapter.ViewHolder>(
    R.layout.following_list_item, data) {


    /**
     * Both holder and item are force-unwrapped, so a null from the base adapter throws; after the
     * first holder!! in either branch, later lines use holder without a check.
     */
    override fun convert(holder: ViewHolder?, item: FollowerResponse.Data.Followers?) {
        item!!.profile.let {
            if (!it.head.isNullOrBlank()) {
                Glide.with(mContext).load(it.head)
                    .placeholder(R.drawable.img_place_head)
                    .error(R.drawable.img_place_head)
                    .into(holder!!.imgAvatar)
            } else {
                holder!!.imgAvatar.setImageResource(R.drawable.img_place_head)
            }
            holder.nameTv.text = it.nickname
            // followed_at is multiplied by 1000 before DateDuritonUtil turns it into text against
            // mContext.
            holder.timeTv.text = DateDuritonUtil().diffDate(item.followed_at * 1000, mContext)
            // The same layout carries a delete button that FollowingAdapter wires up; in this list
            // it is hidden.
            holder.deleteBtn.visibility = View.GONE
            // 点击聊天
            holder.messageBtn.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // after rows move; nothing happens if no listener is set.
                onItemChildClickListener?.onItemChildClick(this@FollowersAdapter, it, holder.adapterPosition)
            }

        }
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Each lookup is force-unwrapped, so a layout missing one of these ids fails when the
         * holder is built.
         */
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.img_avatar)!!
        val deleteBtn = itemView.findViewById<ImageView>(R.id.delete_btn)!!
        val messageBtn = itemView.findViewById<ImageView>(R.id.message_btn)!!
        val nameTv = itemView.findViewById<TextView>(R.id.name_tv)!!
        val timeTv = itemView.findViewById<TextView>(R.id.time_tv)!!

    }
}

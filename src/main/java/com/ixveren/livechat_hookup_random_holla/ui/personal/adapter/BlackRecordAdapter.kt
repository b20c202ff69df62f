/*
 * Binds blocked-user records into rows showing an avatar, a "nickname,age" label and the text
 * diffDate builds from the block time. Each row's delete button forwards its tap to the adapter's
 * item child click listener with the row position, so the host handles unblocking.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BlackListResponse
import com.ixveren.livechat_hookup_random_holla.utils.DateDuritonUtil

import de.hdodenhof.circleimageview.CircleImageView

class BlackRecordAdapter(data: List<BlackListResponse.Data.Blacks>) :
    BaseQuickAdapter<BlackListResponse.Data.Blacks, BlackRecordAdapter.ViewHolder>(R.layout.black_list_item, data) {


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imgAvatar: CircleImageView = itemView.findViewById<CircleImageView>(R.id.img_avatar)!!
        val deleteBtn: ImageView = itemView.findViewById<ImageView>(R.id.delete_btn)!!
        val nameTv: TextView = itemView.findViewById<TextView>(R.id.name_tv)!!
        val timeTv: TextView = itemView.findViewById<TextView>(R.id.time_tv)!!
    }

    override fun convert(holder: ViewHolder?, item: BlackListResponse.Data.Blacks?) {

        val profile = item!!.profile
        // With a null or blank head, the placeholder is set directly without going through Glide.
        if (!profile.head.isNullOrBlank()) {
            Glide.with(mContext).load(profile.head)
                .placeholder(R.drawable.img_place_head)
                .error(R.drawable.img_place_head)
                .into(holder!!.imgAvatar)
        } else {
            holder!!.imgAvatar.setImageResource(R.drawable.img_place_head)
        }

        // For example, nickname Ann and age 25 display as "Ann,25".
        holder.nameTv.text = "${profile.nickname},${profile.age}"
        // blocked_at is multiplied by 1000 before being passed to diffDate, so 90 becomes 90000.
        // The string that diffDate returns is shown as is.
        holder.timeTv.text = DateDuritonUtil().diffDate(item.blocked_at.times(1000), mContext)
        holder.deleteBtn.setOnClickListener {
            // The safe call means a tap does nothing when no item child click listener is set.
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
    }
}

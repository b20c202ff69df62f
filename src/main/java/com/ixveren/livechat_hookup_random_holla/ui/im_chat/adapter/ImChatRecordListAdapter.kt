/*
 * Binds the recent-conversation list. Each RecentResponse fills one row with an avatar, a name,
 * the content text, a relative time and an unread badge. A custom ViewHolder looks up the row's
 * views once, when it is created, and convert only assigns values to them.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.utils.DateDuritonUtil
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

class ImChatRecordListAdapter(data: List<RecentResponse>) :
    BaseQuickAdapter<RecentResponse, ImChatRecordListAdapter.ViewHolder>
        (R.layout.message_record_list_item, data) {

    /**
     * Both item and helper are asserted non-null with !!, so a null from the base adapter throws
     * instead of leaving the row half bound.
     */
    override fun convert(helper: ViewHolder?, item: RecentResponse?) {
        // The avatar loads only when the picture is non-blank. Otherwise the placeholder replaces
        // what a recycled row showed, and its pending load is dropped.
        if (!item!!.picture.isNullOrBlank()) {
            Glide.with(mContext)
                .load(item.picture)
                .placeholder(R.drawable.img_place_head)
                .error(R.drawable.img_place_head)
                .into(helper!!.messageImgAvatar)
        } else {
            Glide.with(mContext).clear(helper!!.messageImgAvatar)
            helper.messageImgAvatar.setImageResource(R.drawable.img_place_head)
        }
        helper!!.userNameTv.setText(item.name)
        LogUtil.i("===============user_id:" + item.user_id)
        // Only user_id 10000 with a blank name gets server_icon to the left of the name. Every
        // other row clears its compound drawables, so a recycled row does not keep the icon.
        if (item.user_id == 10000) {
            if (!item.name.isNullOrBlank()) {
                helper.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                helper.userNameTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.server_icon, 0, 0, 0
                )
            }
        } else {
            helper.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // time is multiplied by 1000 before diffDate; for example, 1500 becomes 1500000. A null
        // time throws at the !!.
        helper.timeTv.setText(DateDuritonUtil().diffDate(item.time!! * 1000, mContext))
        helper.userMsgTv.setText(item.content)
        // read is shown as a count: 0 hides the badge, and any other value, for example 3, is
        // shown as "3".
        if (item.read == 0) {
            helper.timeUnread.setVisibility(View.GONE)
        } else {
            helper.timeUnread.setText(item.read.toString())
            helper.timeUnread.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The views are found once per holder, and !! makes construction throw at once if the row
     * layout lacks any of these ids.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val messageImgAvatar: ImageView = itemView.findViewById(R.id.message_img_avatar)!!
        val userNameTv: TextView = itemView.findViewById(R.id.user_name_tv)!!
        val userMsgTv: TextView = itemView.findViewById(R.id.user_msg_tv)!!
        val timeTv: TextView = itemView.findViewById(R.id.time_tv)!!
        val timeUnread: TextView = itemView.findViewById(R.id.time_unread)!!
    }

}

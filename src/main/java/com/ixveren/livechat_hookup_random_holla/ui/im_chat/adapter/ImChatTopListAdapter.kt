/*
 * Fills each call-record row from the call's user profile. The head image URL goes through Glide
 * into the cover view, with the placeholder shown while loading, on failure, or directly when the
 * URL is empty, and the nickname goes into the text view. The ViewHolder finds both views once,
 * and convert only fills them.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallRecordResponse

class ImChatTopListAdapter(data: List<CallRecordResponse.Data.Calls>) :
    BaseQuickAdapter<CallRecordResponse.Data.Calls, ImChatTopListAdapter.ViewHolder>(
        R.layout.message_call_record_item,
        data
    ) {
    override fun convert(holder: ViewHolder?, item: CallRecordResponse.Data.Calls?) {
        // A null item throws here, while a null user or profile leaves the row's views untouched.
        val userBean = item!!.user
        if (userBean != null) {
            val userInfoBean = userBean.profile
            if (userInfoBean != null) {
                val head = userInfoBean.head
                if (!head.isNullOrBlank()) {
                    Glide.with(mContext)
                        .load(userInfoBean.head)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(holder!!.recordCover)
                } else {
                    holder!!.recordCover.setImageResource(R.drawable.img_place_holder)
                }
                // holder needs no !! here because both branches above already asserted it
                // non-null.
                holder.recordAgeTv.text = userInfoBean.nickname
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val recordCover: ImageView = itemView.findViewById(R.id.record_cover)
        val recordAgeTv: TextView = itemView.findViewById(R.id.record_age_tv)
    }
}

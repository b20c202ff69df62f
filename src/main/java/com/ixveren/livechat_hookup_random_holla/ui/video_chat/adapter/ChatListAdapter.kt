/*
 * Binds chat messages to video_message_item rows, showing a sender label above the message text.
 * The sender is either the anchor name fixed at construction or the "me" string resource, each in
 * its own colour. The ViewHolder looks up both text views once per row view.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse

class ChatListAdapter(data: List<MessageResponse>, anchorname :String) :
    BaseQuickAdapter<MessageResponse, ChatListAdapter.ViewHolder>(
        R.layout.video_message_item,
        data
    ) {

    private var anchorName:String=anchorname

    override fun convert(holder: ViewHolder?, item: MessageResponse?) {
        // An isComing value of 1 marks a message from the other side. Any other value is shown as
        // the user's own message.
        if (item!!.isComing==1) {
            holder!!.userNameTv.text=anchorName
            holder.userNameTv.setTextColor(mContext.resources.getColor(R.color.text_3e9))
        } else {
            holder!!.userNameTv.text=mContext.getString(R.string.me)
            holder.userNameTv.setTextColor(mContext.resources.getColor(R.color.text_yellow_04))
        }
        holder.userMessageTv.text=item.content
    }
    inner class ViewHolder (itemView: View) : BaseViewHolder(itemView){
        val userNameTv:TextView= itemView.findViewById(R.id.user_name_tv)
        val userMessageTv:TextView= itemView.findViewById(R.id.user_message_tv)
    }

}

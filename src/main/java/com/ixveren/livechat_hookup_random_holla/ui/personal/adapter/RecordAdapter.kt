/*
 * Binds expense record entries into rows of record_list_item for a BaseQuickAdapter list. The
 * ViewHolder resolves every row view once. convert then picks a branch from biz_code, and that
 * branch sets the type label and its color, the formatted time, the amount, and which optional
 * sections are visible. Holders are reused across rows, so each branch writes the visibility of
 * all three optional views rather than relying on layout defaults.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ExpeneseRecordResponse
import com.ixveren.livechat_hookup_random_holla.utils.DateUtils

class RecordAdapter(data: List<ExpeneseRecordResponse.Data.Expends>) : BaseQuickAdapter<ExpeneseRecordResponse.Data.Expends, RecordAdapter.ViewHolder>(R.layout.record_list_item,data) {
    /**
     * Each lookup runs once, when the holder is created; the !! makes creation throw if
     * record_list_item lacks any of these ids.
     */
    inner class ViewHolder(itemView: View): BaseViewHolder(itemView){
        val recordType = itemView.findViewById<TextView>(R.id.record_type)!!
        val recordTime = itemView.findViewById<TextView>(R.id.record_time)!!
        val recordJustPrice = itemView.findViewById<TextView>(R.id.record_just_price)!!
        val recordGiftPrice = itemView.findViewById<TextView>(R.id.record_gift_price)!!
        val recordRatingPrice = itemView.findViewById<TextView>(R.id.record_rating_price)!!
        val recordJust = itemView.findViewById<TextView>(R.id.record_just)!!
        val recordGiftView = itemView.findViewById<LinearLayoutCompat>(R.id.record_gift_view)!!
        val recordRatingView = itemView.findViewById<LinearLayoutCompat>(R.id.record_rating_view)!!
    }

    /**
     * The adapter calls this for each bound position; both parameters are typed nullable but
     * asserted non-null, so a null item or holder throws instead of leaving a blank row.
     */
    override fun convert(holder: ViewHolder?, item: ExpeneseRecordResponse.Data.Expends?) {
        // Only codes 1 to 5 have a branch; any other code matches nothing, so no view of the row
        // is written.
        when(item!!.biz_code){
            // Code 1 is the only branch with the green type color; it shows just the amount, e.g.
            // an amount of 20 displays as the text 20.
            1->{
                holder!!.recordType.text = mContext.getString(R.string.recharge_type)
                holder.recordType.setTextColor(mContext.resources.getColor(R.color.green_29))
                // The time text comes from DateUtils.stampToDate applied to occurred_on, and every
                // branch formats it the same way.
                holder.recordTime.text = DateUtils.stampToDate(item.occurred_on)
                holder.recordJustPrice.text = item.amount.toString()
                holder.recordJust.visibility = View.GONE
                holder.recordGiftView.visibility = View.GONE
                holder.recordRatingView.visibility = View.GONE
            }
            2->{
                holder!!.recordType.text = mContext.getString(R.string.call_type)
                holder.recordType.setTextColor(mContext.resources.getColor(R.color.white))
                holder.recordTime.text = DateUtils.stampToDate(item.occurred_on)
                holder.recordJustPrice.text = item.amount.toString()
                // Gift and rating texts are set only when their parts exist; the rating needs both
                // biz and its comment to be present.
                if (item.biz != null){
                    holder.recordGiftPrice.text = item.biz.gift_token.toString()
                    if (item.biz.comment != null){
                        holder.recordRatingPrice.text = item.biz.comment.rating.toString()

                    }
                }
                // Call rows are the only ones that show the extra amount label and the gift and
                // rating sections; a section whose part is absent is hidden, so a reused holder
                // does not show the previous record's values.
                holder.recordJust.visibility = View.VISIBLE
                holder.recordGiftView.visibility = if (item.biz != null) View.VISIBLE else View.GONE
                holder.recordRatingView.visibility = if (item.biz?.comment != null) View.VISIBLE else View.GONE
            }
            // Codes 3, 4 and 5 repeat the code 1 layout with a white type color, differing only in
            // the label string.
            3->{
                holder!!.recordType.text = mContext.getString(R.string.message_type)
                holder.recordType.setTextColor(mContext.resources.getColor(R.color.white))
                holder.recordTime.text = DateUtils.stampToDate(item.occurred_on)
                holder.recordJustPrice.text = item.amount.toString()
                holder.recordJust.visibility = View.GONE
                holder.recordGiftView.visibility = View.GONE
                holder.recordRatingView.visibility = View.GONE
            }
            4->{
                holder!!.recordType.text = mContext.getString(R.string.rewards_type)
                holder.recordType.setTextColor(mContext.resources.getColor(R.color.white))
                holder.recordTime.text = DateUtils.stampToDate(item.occurred_on)
                holder.recordJustPrice.text = item.amount.toString()
                holder.recordJust.visibility = View.GONE
                holder.recordGiftView.visibility = View.GONE
                holder.recordRatingView.visibility = View.GONE
            }
            5->{
                holder!!.recordType.text = mContext.getString(R.string.check_in)
                holder.recordType.setTextColor(mContext.resources.getColor(R.color.white))
                holder.recordTime.text = DateUtils.stampToDate(item.occurred_on)
                holder.recordJustPrice.text = item.amount.toString()
                holder.recordJust.visibility = View.GONE
                holder.recordGiftView.visibility = View.GONE
                holder.recordRatingView.visibility = View.GONE
            }
        }
    }
}

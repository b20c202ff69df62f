/*
 * Shows a list of strings as a single-choice set of chips. selectPosition holds the highlighted
 * index. convert styles a row as selected or unselected by comparing that index with the holder
 * position, and selectItem moves the highlight.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R

class BelongAdapter(data: List<String>) :
    BaseQuickAdapter<String, BelongAdapter.ViewHolder>(R.layout.layout_belong_item, data) {
    /**
     * Starts at 0, so the first item shows as selected until selectItem is called.
     */
    private var selectPosition = 0
    override fun convert(holder: ViewHolder?, item: String?) {
        val tv: TextView = holder!!.belongTv
        tv.text = item!!

        // Only the row whose position equals selectPosition gets the selected drawable and white
        // text. Every other row is reset to the unselected style.
        if (selectPosition == holder.adapterPosition) {
            holder.belongTv.background = mContext.resources.getDrawable(R.drawable.belong_select)
            holder.belongTv.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            holder.belongTv.background = mContext.resources.getDrawable(R.drawable.belong_unselect)
            holder.belongTv.setTextColor(mContext.resources.getColor(R.color.color_4D1111))
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val belongTv: TextView = itemView.findViewById<TextView>(R.id.belong_tv)!!

    }

    /**
     * Redraws every row, so the old highlight is cleared and the new one drawn. An index outside
     * the list leaves no row highlighted.
     */
    fun selectItem(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}

/*
 * Shows one icon per token package and marks one as selected by choosing between each package's
 * selected and normal icon URLs. selectPosition starts at 0, so the first row shows as selected
 * until selectItem changes it.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse

class ReChargeAdapter(data: List<StoreResponse.Data.Tokens>
) : BaseQuickAdapter<StoreResponse.Data.Tokens, ReChargeAdapter.ViewHolder>(
    R.layout.charge_item, data) {

    private var selectPosition = 0

    override fun convert(holder: ViewHolder?, item: StoreResponse.Data.Tokens?) {
        // With no icon object, or a blank URL for the chosen state, nothing is loaded and the
        // ImageView keeps what it showed before.
        item!!.icon?.let {
            if (selectPosition == holder!!.adapterPosition) {
                if (!it.selected.isNullOrBlank()) {
                    Glide.with(mContext).load(it.selected).into(holder.payIv)
                }
            } else {
                if (!it.normal.isNullOrBlank()) {
                    Glide.with(mContext).load(it.normal).into(holder.payIv)
                }
            }
        }
    }

    fun selectItem(position: Int) {
        this.selectPosition = position
        // Every row is rebound, so the previously selected row switches back to its normal icon.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val payIv = itemView.findViewById<ImageView>(R.id.pay_iv)!!
    }

}

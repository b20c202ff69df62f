/*
 * Shows each tag as a text label with a rounded background whose fill color comes from the tag's
 * style. A new GradientDrawable is built on every bind.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.utils.DensityUtil

class DetailsLableAdapter(data: MutableList<AnchorDetailResponse.Data.Anchor.Tags>) : BaseQuickAdapter<AnchorDetailResponse.Data.Anchor.Tags, DetailsLableAdapter.ViewHolder>(
    R.layout.tags_item,data){
    override fun convert(helper: ViewHolder, item: AnchorDetailResponse.Data.Anchor.Tags) {
        helper.lableTv.text = item.name
        val roundDrawable = GradientDrawable()
        // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a few color names, and
        // throws IllegalArgumentException for anything else. The style's background_color must
        // therefore hold one of these.
        roundDrawable.setColor(Color.parseColor(item.style.background_color))
        // 25dp is converted to pixels with DensityUtil.dip2px and used as the radius for all four
        // corners.
        roundDrawable.cornerRadius = DensityUtil.dip2px(mContext, 25f).toFloat()
        helper.lableTv.setBackgroundDrawable(roundDrawable)
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val lableTv: AppCompatTextView =itemView.findViewById(R.id.lable_tv)

    }
}

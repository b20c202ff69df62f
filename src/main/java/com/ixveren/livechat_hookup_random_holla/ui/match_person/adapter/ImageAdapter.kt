/*
 * Shows a list of drawable resource ids as images in image_item rows: BaseQuickAdapter inflates
 * each row into the inner ViewHolder and calls convert per position to load that position's id.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R

class ImageAdapter(data: MutableList<Int>) :
    BaseQuickAdapter<Int, ImageAdapter.ViewHolder>(R.layout.image_item, data) {
    /**
     * Glide shows img_place_holder while the id loads and again if the load fails; holder!! throws
     * if the library passes a null holder.
     */
    override fun convert(holder: ViewHolder?, item: Int?) {
        Glide.with(mContext)
            .load(item)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(holder!!.hotItem)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val hotItem: ImageView = itemView.findViewById(R.id.headTv)
    }
}

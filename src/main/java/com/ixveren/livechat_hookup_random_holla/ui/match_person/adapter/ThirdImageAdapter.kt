/*
 * Displays a list of drawable resource ids, one per image_item row, with Glide loading each id
 * into the row's headTv image and img_place_holder shown before the load and in place of a failed
 * one.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R

class ThirdImageAdapter(data: MutableList<Int>) :
    BaseQuickAdapter<Int, ThirdImageAdapter.ViewHolder>(R.layout.image_item, data) {
    /**
     * Rows are bound by position, so the order of the list given to the constructor is the order
     * in which the images appear.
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

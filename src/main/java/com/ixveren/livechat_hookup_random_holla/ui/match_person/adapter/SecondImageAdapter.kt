/*
 * Binds drawable resource ids to image_item rows in the same way as ImageAdapter: each row's inner
 * ViewHolder looks up headTv once, and convert asks Glide to load that row's id into it.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R

class SecondImageAdapter(data: MutableList<Int>) :
    BaseQuickAdapter<Int, SecondImageAdapter.ViewHolder>(R.layout.image_item, data) {
    /**
     * A failed load leaves the placeholder showing, and a null holder makes the !! throw.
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

/*
 * Binds ImageResponse items into rounded image tiles, each with a close icon. Tapping the close
 * icon forwards the tap to the adapter's item child click listener together with the holder's
 * current position, so the host decides what removal means.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ImageResponse

import org.raphets.roundimageview.RoundImageView

/**
 * @Description 圖片列表
 */
class AllImageAdapter(data: List<ImageResponse>) :
    BaseQuickAdapter<ImageResponse, AllImageAdapter.ViewHolder>(R.layout.more_image_item, data) {


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val ivItem: RoundImageView = itemView.findViewById<RoundImageView>(R.id.iv_item)!!
        val ivClose: ImageView = itemView.findViewById<ImageView>(R.id.iv_close)!!

    }

    override fun convert(holder: ViewHolder?, item: ImageResponse?) {

        // When picture is null or blank, no load is started. Otherwise the placeholder shows while
        // loading and also on error.
        if (!item!!.picture.isNullOrBlank()) {
            Glide.with(mContext)
                .load(item.picture)
                .placeholder(R.drawable.edite_img_holder)
                .error(R.drawable.edite_img_holder)
                .into(holder!!.ivItem)
        }

        // The close icon is made visible on every bound item.
        holder!!.ivClose.visibility = View.VISIBLE
        holder.ivClose.setOnClickListener {
            // An item child click listener must be set on the adapter before any close icon is
            // tapped.
            onItemChildClickListener!!.onItemChildClick(this, it, holder.adapterPosition)
        }

    }
}

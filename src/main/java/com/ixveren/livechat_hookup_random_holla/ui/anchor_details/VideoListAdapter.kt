/*
 * Binds video entries to list rows by showing each entry's cover in a rounded image view. A
 * placeholder is shown while the cover loads, when loading fails, and when the cover is null or
 * blank.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.VideoListBean
import org.raphets.roundimageview.RoundImageView

class VideoListAdapter(data: List<VideoListBean.Data.Videos>) : BaseQuickAdapter<VideoListBean.Data.Videos, VideoListAdapter.ViewHolder>(
    R.layout.item_video_list,data){
    override fun convert(helper: ViewHolder?, item: VideoListBean.Data.Videos?) {
        // The item is force-unwrapped, so a null entry in the data throws here.
        val cover = item!!.cover
        if (!cover.isNullOrBlank()){
            Glide.with(mContext).load(cover).placeholder(R.drawable.img_place_holder).error(R.drawable.img_place_holder).into(helper!!.videoShowIv)
        }else{
            // Setting the placeholder explicitly keeps a recycled row from showing the previous
            // item's cover.
            helper!!.videoShowIv.setImageResource(R.drawable.img_place_holder)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val videoShowIv: RoundImageView =itemView.findViewById(R.id.video_show_iv)

    }
}

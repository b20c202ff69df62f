/*
 * Serves as the banner library's image loader. A blank path shows a bundled placeholder; any other
 * path is loaded with Glide as a string, and the same placeholder is shown if loading fails.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // 若无图片数据、则使用占位图片
        if(path!!.toString().isBlank()){
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(R.drawable.img_place_holder)
        }else{
            Glide.with(context!!).load(path.toString()).error(R.drawable.img_place_holder).into(imageView!!)
        }
    }
}

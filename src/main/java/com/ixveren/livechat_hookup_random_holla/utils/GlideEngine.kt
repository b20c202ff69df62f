/*
 * Lets the photo picker load album pictures by handing each picture's Uri to Glide, which draws it
 * into the ImageView for the given context.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The album's picture loader, through Glide.
 */
object GlideEngine : ImageEngine {
    /**
     * Gives Java callers the one shared instance.
     */
    fun getInstance() = this

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }
}

/*
 * Backs a ViewPager with one zoomable PhotoView per image URL. instantiateItem builds a new view
 * for the page, starts the Glide load, adds the view to the container and returns that same view
 * as the page key. isViewFromObject compares against that key and destroyItem removes it. The two
 * setters store the click and long-click callbacks, which are read only when a tap happens, so
 * they can be set after pages exist.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class ImageAdapter(context: Context, data: List<String>) : PagerAdapter() {
    private val dataList: List<String>
    private val mContext: Context

    /**
     * Both stay null until set, and a null listener makes the tap do nothing.
     */
    private var onItemClickListener: ((position: Int) -> Unit)? = null
    private var onItemLongClickListener: ((position: Int) -> Unit)? = null

    fun setOnItemClickListener(onItemClickListener: (position: Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: (position: Int) -> Unit) {
        this.onItemLongClickListener = onItemLongClickListener
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        var url: String = dataList[position]
        var photoView: PhotoView = PhotoView(mContext)
        Glide.with(mContext).load(url).into(photoView)
        photoView.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        // Returning true consumes the long press even when no listener is set, so the same touch
        // does not also fire the click listener.
        photoView.setOnLongClickListener {
            onItemLongClickListener?.invoke(position)
            true
        }
        container.addView(photoView)
        return photoView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // POSITION_NONE: pages are rebuilt on every data change
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    init {
        dataList = data
        mContext = context
    }

}

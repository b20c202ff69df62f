/*
 * Serves a list of image URLs as ViewPager pages, creating one center-cropped ImageView per page
 * and loading it with Glide. Page views are added to and removed from the container on demand.
 * Click and long-click callbacks report the page position to listeners that can be set after
 * construction.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R

class BannerImageAdapter(context: Context, data: ArrayList<String>) : PagerAdapter() {
    /**
     * The list passed to the constructor is kept as is, so later changes to it affect this
     * adapter's count and pages.
     */
    private val dataList: ArrayList<String>
    private var onItemClickListener: ((position: Int) -> Unit)? = null
    private var onItemLongClickListener: ((position: Int) -> Unit)? = null
    private val mContext:Context

    override fun getCount(): Int {
        return dataList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so comparing with == is enough.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val url = dataList[position]
        val view = ImageView(mContext)
        view.adjustViewBounds = true
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(mContext).load(url).error(R.drawable.img_place_holder).into(view)
        view.setOnClickListener {
            // The position is captured when the page is created, but the listener is read at click
            // time, so a listener set later still fires.
            onItemClickListener?.invoke(position)
        }
        view.setOnLongClickListener {
            onItemLongClickListener?.invoke(position)
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so changes to
        // the list are shown.
        return POSITION_NONE
    }

    fun setOnItemClickListener(onItemClickListener: (position: Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: (position: Int) -> Unit) {
        this.onItemLongClickListener = onItemLongClickListener
    }

    init {
        mContext = context
        dataList = data
    }
}

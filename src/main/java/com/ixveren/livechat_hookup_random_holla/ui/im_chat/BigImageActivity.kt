/*
 * Shows a list of image strings full-screen in a swipeable pager, taken from the "photo" extra and
 * starting at the "current" index. The toolbar title shows the 1-based page over the total, and it
 * updates whenever a new page is selected. Tapping an image closes the activity.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import androidx.viewpager.widget.ViewPager
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter.ImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.vm.ChatNewsViewModel
import com.ixveren.livechat_hookup_random_holla.utils.PhotoViewPager
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar

class BigImageActivity : ArchActivity<ChatNewsViewModel>() {

    private var photos = arrayListOf<String>()
    private lateinit var adapter: ImageAdapter
    override fun setContentLayout(): Int {
        return R.layout.activity_product_image
    }

    override fun initView() {
        this.immersiveStyle()
        this.showToolbar()
        // Without extras nothing is set up, and the pager stays empty.
        val extras = intent.extras ?: return
        // Clearing first keeps a repeated initView from adding the photos twice.
        photos.clear()
        extras.getStringArrayList("photo")?.let { photos.addAll(it) }
        // getInt returns 0 when the key is missing, so the first image is shown; with current 2
        // and five photos the title reads "3/5".
        val current=extras.getInt("current")

        // With no photos the lateinit adapter is never assigned, and no title or listeners are
        // set.
        if (photos.isNotEmpty()){
            findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle((current+1).toString() +"/" + photos.size)
            adapter= ImageAdapter(this, photos)
            findViewById<PhotoViewPager>(R.id.photo_pager).adapter = adapter
            // Passing false jumps straight to the start page with no scroll animation.
            findViewById<PhotoViewPager>(R.id.photo_pager).setCurrentItem(current, false)
            adapter.setOnItemClickListener {
                finish()
            }
            findViewById<PhotoViewPager>(R.id.photo_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
                override fun onPageScrollStateChanged(state: Int) {
                }
                override fun onPageSelected(position: Int) {
                    findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle((position + 1).toString() + "/" + photos.size)
                }
            })
        }

    }
}

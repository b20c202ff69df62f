/*
 * Shows a swipeable pager of photo URLs taken from the fragment arguments and opens
 * BigImageActivity at the tapped photo. When the host is PersonDetailsActivity, it also keeps the
 * activity's indicator row in step with the selected page. Arguments are set only through
 * newInstance, and initView reads them. The "loadVideo" flag shifts which indicator child counts
 * as the current one.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.fragment

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter.BannerImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm.DetailsViewModel
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.BigImageActivity
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.PhotoViewPager

class BannerFragment : ArchFragment<DetailsViewModel>() {
    /**
     * Assigned only when the photo list is non-empty, so nothing may touch it on the empty path.
     */
    private lateinit var adapter: BannerImageAdapter
    /**
     * The same list is handed to the adapter and to the viewer bundle, so both see the photos
     * copied in initView.
     */
    private var photos: ArrayList<String> = ArrayList()
    override fun setContentLayout(): Int {
        return R.layout.fragment_banner
    }

    override fun initFragment() {

    }

    override fun loadData() {
        }

    override fun initView() {
        // The field outlives the view, so clearing stops a second initView on this instance from
        // appending the photos twice.
        photos.clear()
        val fragmentPhotos = arguments?.getStringArrayList("photos")
        fragmentPhotos?.let { photos.addAll(it) }
        // With the no-argument newInstance the bundle exists but has no key, so this yields false
        // rather than null.
        val loadVideo = arguments?.getBoolean("loadVideo")
        LogUtil.i("===============>fragmentPhotos:" + photos)
        // With no photos the pager gets no adapter, but the page listener below is still attached.
        if (photos.isNotEmpty()){
            adapter = BannerImageAdapter(requireContext(), photos)
            requireView().findViewById<PhotoViewPager>(R.id.photo_pager).adapter = adapter
            // The limit equals the photo count, so every page stays built once created. With 4
            // photos, up to 4 pages on each side are kept.
            requireView().findViewById<PhotoViewPager>(R.id.photo_pager).offscreenPageLimit = photos.size
            adapter.setOnItemClickListener {
                val b = Bundle()
                // The viewer reads the list under "photo" and the start index under "current".
                b.putStringArrayList("photo", photos)
                b.putInt("current", it)
                launchActivity(BigImageActivity::class.java, b)
            }
        }
        // Keep the activity's page indicator in sync with the selected page
        if (activity is PersonDetailsActivity){
            requireView().findViewById<PhotoViewPager>(R.id.photo_pager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    val indetorView =requireActivity().findViewById<LinearLayoutCompat>(R.id.indetor_view)
                    for (i in 0 until indetorView.childCount) {
                        if (loadVideo!!){
                            // With loadVideo true, indicator child 0 is never selected here, so
                            // page 0 lights child 1 and page 2 lights child 3. Otherwise page n
                            // lights child n.
                            if (i == position + 1) {
                                (indetorView.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.details_select_shape)
                            } else {
                                (indetorView.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.details_unselect_shape)
                            }
                        }else{
                            if (i == position) {
                                (indetorView.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.details_select_shape)
                            } else {
                                (indetorView.getChildAt(i) as AppCompatImageView).setImageResource(R.drawable.details_unselect_shape)
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
        }
    }

    companion object {
        fun newInstance(): BannerFragment {
            val fragment = BannerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
        /**
         * Stores the list and the flag under the keys that initView reads back.
         */
        fun newInstance(photos:ArrayList<String>,loadVideo:Boolean): BannerFragment {
            val fragment = BannerFragment()
            val args = Bundle()
            args.putStringArrayList("photos",photos)
            args.putBoolean("loadVideo",loadVideo)
            fragment.arguments = args
            return fragment
        }
    }


}

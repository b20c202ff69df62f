// Stand-in for the kotlin-android-extensions synthetic views of layout/activity_main.xml (the retired
// compiler plugin is not used here): the ids MainActivity uses, found through its window.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.synthetic.syntheticView

val Activity.main_tab_layout: CommonTabLayout get() = syntheticView(R.id.main_tab_layout)
val Activity.nine_back: SVGAImageView get() = syntheticView(R.id.nine_back)
val Activity.nine_tv: TextView get() = syntheticView(R.id.nine_tv)
val Activity.nine_view: RelativeLayout get() = syntheticView(R.id.nine_view)

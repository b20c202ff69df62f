// Stand-in for the kotlin-android-extensions synthetic views of layout/activity_lntimate_all.xml (the retired
// compiler plugin is not used here): the ids LntimateActivity uses, found through its window.
package kotlinx.android.synthetic.main.activity_lntimate_all

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import kotlinx.android.synthetic.syntheticView

val Activity.lntimate_back: ImageView get() = syntheticView(R.id.lntimate_back)
val Activity.lntimate_tab_layout: TabLayout get() = syntheticView(R.id.lntimate_tab_layout)
val Activity.lntimate_vp: ViewPager get() = syntheticView(R.id.lntimate_vp)

// Stand-in for the kotlin-android-extensions synthetic views of layout/search_fragment.xml (the retired
// compiler plugin is not used here): the ids SquareFragment uses, found through its view.
package kotlinx.android.synthetic.main.search_fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import kotlinx.android.synthetic.syntheticView

val Fragment.band_btn: TextView get() = syntheticView(R.id.band_btn)
val Fragment.search_list_pager: ViewPager get() = syntheticView(R.id.search_list_pager)
val Fragment.search_list_tab_layout: TabLayout get() = syntheticView(R.id.search_list_tab_layout)

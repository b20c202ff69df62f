// Stand-in for the kotlin-android-extensions synthetic views of layout/lover_comment_fragment.xml (the retired
// compiler plugin is not used here): the ids LoverRankFragment uses, found through its view.
package kotlinx.android.synthetic.main.lover_comment_fragment

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.syntheticView

val Fragment.all_bank_tab_layout: TabLayout get() = syntheticView(R.id.all_bank_tab_layout)
val Fragment.bank_rc: RecyclerView get() = syntheticView(R.id.bank_rc)
val Fragment.data_view: NestedScrollView get() = syntheticView(R.id.data_view)
val Fragment.rank_list_srl: SmartRefreshLayout get() = syntheticView(R.id.rank_list_srl)
val Fragment.v_empty: EmptyView get() = syntheticView(R.id.v_empty)

// Stand-in for the kotlin-android-extensions synthetic views of layout/lnt_fragment.xml (the retired
// compiler plugin is not used here): the ids LntDayFragment uses, found through its view.
package kotlinx.android.synthetic.main.lnt_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.syntheticView

val Fragment.bank_rc: RecyclerView get() = syntheticView(R.id.bank_rc)
val Fragment.rank_list_srl: SmartRefreshLayout get() = syntheticView(R.id.rank_list_srl)
val Fragment.v_empty: EmptyView get() = syntheticView(R.id.v_empty)

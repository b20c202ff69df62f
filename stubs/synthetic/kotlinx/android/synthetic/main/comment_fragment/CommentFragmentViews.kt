// Stand-in for the kotlin-android-extensions synthetic views of layout/comment_fragment.xml (the retired
// compiler plugin is not used here): the ids AnchorRankFragment uses, found through its view.
package kotlinx.android.synthetic.main.comment_fragment

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.syntheticView

val Fragment.all_bank_tab_layout: TabLayout get() = syntheticView(R.id.all_bank_tab_layout)
val Fragment.bank_rc: RecyclerView get() = syntheticView(R.id.bank_rc)
val Fragment.data_view: NestedScrollView get() = syntheticView(R.id.data_view)
val Fragment.first_img_avatar: CircleImageView get() = syntheticView(R.id.first_img_avatar)
val Fragment.second_img_avatar: CircleImageView get() = syntheticView(R.id.second_img_avatar)
val Fragment.third_img_avatar: CircleImageView get() = syntheticView(R.id.third_img_avatar)
val Fragment.first_name_tv: TextView get() = syntheticView(R.id.first_name_tv)
val Fragment.second_name_tv: TextView get() = syntheticView(R.id.second_name_tv)
val Fragment.third_name_tv: TextView get() = syntheticView(R.id.third_name_tv)
val Fragment.first_num_tv: TextView get() = syntheticView(R.id.first_num_tv)
val Fragment.second_num_tv: TextView get() = syntheticView(R.id.second_num_tv)
val Fragment.third_num_tv: TextView get() = syntheticView(R.id.third_num_tv)
val Fragment.first_view: LinearLayoutCompat get() = syntheticView(R.id.first_view)
val Fragment.second_view: LinearLayoutCompat get() = syntheticView(R.id.second_view)
val Fragment.third_view: LinearLayoutCompat get() = syntheticView(R.id.third_view)
val Fragment.rank_list_srl: SmartRefreshLayout get() = syntheticView(R.id.rank_list_srl)
val Fragment.v_empty: EmptyView get() = syntheticView(R.id.v_empty)

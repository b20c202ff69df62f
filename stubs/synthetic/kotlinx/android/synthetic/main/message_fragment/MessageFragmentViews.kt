// Stand-in for the kotlin-android-extensions synthetic views of layout/message_fragment.xml (the retired
// compiler plugin is not used here): the ids RecentFragment uses, found through its view.
package kotlinx.android.synthetic.main.message_fragment

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.syntheticView

val Fragment.band_btn: TextView get() = syntheticView(R.id.band_btn)
val Fragment.call_record_rc: RecyclerView get() = syntheticView(R.id.call_record_rc)
val Fragment.message_list_slr: SmartRefreshLayout get() = syntheticView(R.id.message_list_slr)
val Fragment.message_rc: RecyclerView get() = syntheticView(R.id.message_rc)
val Fragment.notify_view: TextView get() = syntheticView(R.id.notify_view)
val Fragment.top_rl: RelativeLayout get() = syntheticView(R.id.top_rl)
